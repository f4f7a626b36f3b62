/*
 * Defines three checked exceptions for the file code: one for a bad send-queue row, and two for
 * failed save requests, where only the callback variant leads to a failure broadcast.
 */
package com.lge.p2p.files;

public class FileException {
    static class MakeFileInfoException extends Exception {
        public MakeFileInfoException(String detailMessage) {
            super(detailMessage);
        }
    }

    static class SaveFileDataCbException extends Exception {
        public SaveFileDataCbException(String detailMessage) {
            super(detailMessage);
        }
    }

    static class SaveFileDataException extends Exception {
        public SaveFileDataException(String detailMessage) {
            super(detailMessage);
        }
    }

}
