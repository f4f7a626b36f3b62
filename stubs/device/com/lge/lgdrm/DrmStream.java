// Stands in for the device's DRM engine (firmware): the decrypted stream of protected content,
// which is empty as no content is protected here.
package com.lge.lgdrm;

import java.io.InputStream;

public class DrmStream extends InputStream {
    @Override
    public int read() {
        return -1;
    }
}
