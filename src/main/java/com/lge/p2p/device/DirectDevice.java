/*
 * Holds one device's name, address, group-owner flag and integer status, all fixed at
 * construction; a null or empty name becomes an empty string.
 */
package com.lge.p2p.device;

public class DirectDevice {

    private String m_Name = null;
    private String m_Address = null;
    private boolean m_isGrOwner = false;
    private int m_status = 0;

    public DirectDevice(String name, String address, boolean isGrOwner, int status) {
        if(name != null && name.length() != 0)
        {
            m_Name = name;
        }
        else
        {
            m_Name = "";
        }

        m_Address = address;
        m_isGrOwner = isGrOwner;
        // The status is stored as given, with no range check.
        m_status = status;
    }

    public String getName() {
        return m_Name;
    }


    public String getAddress()
    {
        return m_Address;
    }

    public boolean isGrOwner()
    {
        return m_isGrOwner;
    }

    public int getStatus()
    {
        return m_status;
    }

}
