/*
 * Holds one discovered device's name, address, paired flag and display name, all fixed at
 * construction; a null or empty name is stored as an empty string.
 */
package com.lge.p2p.device;

public class Device {

private String m_Name = null;
private String m_Address = null;
private String m_DisplayName = null;
private boolean m_isPaired = false;


/**
 * Constructor.
 * @param	name		Device name
 * @param	address		MAC address
 */
public Device(String name, String address, boolean isPaired, String displayName)
{
    if(name != null && name.length() != 0)
    {
        m_Name = name;
    }
    else
    {
        m_Name = "";
    }

    m_Address = address;
    m_isPaired = isPaired;

    // Falls back to the raw name argument, not the normalized m_Name: with name and displayName
    // both null, getName returns an empty string but getDisplayName returns null.
    if(displayName == null)
    {
        m_DisplayName = name;
    }
    else
    {
        m_DisplayName = displayName;
    }
}


public String getName()
{
    return m_Name;
}


public String getAddress()
{
    return m_Address;
}

public String getDisplayName()
{
    return m_DisplayName;
}


public boolean isPaired()
{
    return m_isPaired;
}

}
