/*
 * Parses MMS PDUs sent as text: header lines of the form "Name: value" in EUC-KR, or a compact
 * notification made of tagged fields. parseMmsNotiMsg reads the tagged fields one after another
 * from the inherited stream and builds a notification PDU. parse(Context) works in three steps.
 * First, parseBlock splits the raw bytes into blocks at each blank line (CRLFCRLF) and regroups
 * them using the multipart boundary. Then the first block's bytes are copied out. Finally,
 * parseHeaders turns those bytes into header values. Both paths store their headers in the
 * inherited mHeaders field, so each call replaces the result of the one before.
 */
package com.lge.p2p.msg.pdu;

import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.lge.p2p.msg.mms.InvalidHeaderValueException;
import com.lge.p2p.msg.mms.pdu.EncodedStringValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Text-format variant of the inherited PDU parser. It reads the inherited mOrigData,
 * mPduDataStream and mHeaders fields.
 */
public class LgtPduParser extends LgePduParser {
    private final static String TAG = "LgtPduParser";

    /**
     * Both inherited inputs are set up from the given bytes. The notification path reads through
     * the stream, and the block path indexes the raw array.
     */
    public LgtPduParser(byte[] pduDataStream) {
        super(pduDataStream);
    }

    /**
     * Delegates with a null context. The context argument is never read in parse(Context).
     */
    public LgeGenericPdu parse() {
        return parse(null);
    }

    /**
     * Collects bytes until the end of the stream. When skipSpace is false it also stops at a
     * space, which is consumed but not kept. For example, after "F:" the input "0101234 U:..."
     * yields "0101234" and leaves the stream at 'U'. With skipSpace true the rest of the stream is
     * taken, spaces included. The method returns null rather than an empty array when nothing was
     * read.
     */
    private byte[] parseMmsNotiHeader(ByteArrayInputStream bis, boolean skipSpace)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int temp = bis.read();
        assert(-1 != temp);
        while (-1 != temp && (skipSpace || (' ' != temp))) {
            bos.write(temp);
            temp = bis.read();
            assert(-1 != temp);
        }
        return (bos.size() > 0) ? bos.toByteArray() : null;
    }

    // Reads the fixed sequence of single-letter fields F:, U:, M:, L:, S: from the stream.
    public LgeGenericPdu parseMmsNotiMsg(boolean isNoti) {
        // A fresh header set is created, so headers from an earlier parse are dropped.
        mHeaders = new LgePduHeaders();

        try {
            // The message type is set before any field is read. The PDU still gets its type when
            // every field below is absent.
            mHeaders.setOctet(155, "X-Mms-Message-Type:");
        } catch (InvalidHeaderValueException e) {
            e.printStackTrace();
        }

        byte[] out;
	       
        // The two reads short-circuit. If the first byte is not 'F', only that one byte is
        // consumed, the field is skipped, and the next test starts from the following byte. The
        // five fields must arrive in this order; a field that is out of place is not found.
        if(mPduDataStream.read() == 'F' && mPduDataStream.read() == ':') {
            out = parseMmsNotiHeader(mPduDataStream, false);
            if (null != out) {
                mHeaders.setEncodedStringValue(new EncodedStringValue(38, out), "From:");
                // The same sender bytes fill both the sender and the callback header, each in its
                // own value object.
                mHeaders.setEncodedStringValue(new EncodedStringValue(38, out), "X-Kmms-Callback:");
            }
        }
        if(mPduDataStream.read() == 'U' && mPduDataStream.read() == ':') {
            out = parseMmsNotiHeader(mPduDataStream, false);
            if (null != out) {
                mHeaders.setTextString(out, "X-Mms-Content-Location:");
            }
        }
        if(mPduDataStream.read() == 'M' && mPduDataStream.read() == ':') {
            out = parseMmsNotiHeader(mPduDataStream, false);
            if (null != out) {
                mHeaders.setTextString(out, "Message-ID:");
            }
        }
        if(mPduDataStream.read() == 'L' && mPduDataStream.read() == ':') {
            out = parseMmsNotiHeader(mPduDataStream, false);
            if (null != out) {
                // The size stays at 0 only until parsing; a value that fails to parse is logged
                // and never stored.
                long size = 0l;
                try {
        	// For a notification the size is given in units of 1024: "12" becomes 12 * 1024 =
        	// 12288. Otherwise it is taken as is. trim() allows surrounding whitespace, but any
        	// other non-digit raises NumberFormatException.
        	if((true == isNoti)){
        		size = Long.valueOf(new String(out).trim()) * 1024;
        	}else{
        		size = Long.valueOf(new String(out).trim());
           	}
                Log.v(TAG, "size = " + size);
            	mHeaders.setLongInteger(size, "X-Mms-Message-Size:");
                } catch (NumberFormatException e) {
                    Log.w(TAG, "invalid message size");
                }
            }
        }
        if(mPduDataStream.read() == 'S' && mPduDataStream.read() == ':') {
            // Subject is read last with skipSpace true, so it keeps its internal spaces and runs
            // to the end of the stream.
            out = parseMmsNotiHeader(mPduDataStream, true);
            if (null != out) {
            	mHeaders.setEncodedStringValue(new EncodedStringValue(38, out), "Subject:");
            }
        }
        LgeNotificationInd notificationInd = new LgeNotificationInd(mHeaders);

        Log.i(TAG, "notificationInd = " + notificationInd.toString());
        return notificationInd;
    }

    /**
     * Only the first block, the message-level header, is parsed. The headers are stored in
     * mHeaders and the message type is logged, but every path through this method returns null.
     * Callers read the outcome from mHeaders, not from the return value.
     */
    public LgeGenericPdu parse(Context context) {
	    Log.v(TAG, "start parse()");
        Log.d(TAG, "LgeGenericPdu.parser Step 1 Heap Size : "+Long.toString(Debug.getNativeHeapAllocatedSize())+"/"+Long.toString(Debug.getNativeHeapSize()));
        try {
            // for debug
            Log.v(TAG, "content = " + new String(mOrigData, "euc-kr"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        // Block positions are start-inclusive, end-exclusive byte offsets into mOrigData.
        Vector<BlockPos> blockPositions = parseBlock(mOrigData);
        
        int blockCount = blockPositions.size();
        Log.v(TAG, "block size = " + blockCount);
        // This happens only when the data is empty or consists of nothing but CRLFCRLF separators.
        if (blockCount == 0) {
            Log.w(TAG, "no block found in pdu data");
            return null;
        }

        // The enumeration's first element is the first block, the message header.
        BlockPos pos = blockPositions.elements().nextElement();
        byte[] strBlock = new byte[pos.mEndPos - pos.mStartPos];
        ByteArrayInputStream in = new ByteArrayInputStream(mOrigData, pos.mStartPos, pos.mEndPos - pos.mStartPos);

 	 try {
            // An empty block (start equals end) makes read return -1. strBlock then becomes null
            // and parseHeaders returns null, so mHeaders ends up null.
            if (in.read(strBlock) == -1) {
            	   strBlock = null;
            }
           
            if (in != null) {
            	  in.close();
            }       
          }catch (IOException e) {
		e.printStackTrace();
	}
        mHeaders = parseHeaders(strBlock);
        

        // A null mHeaders means either no header bytes or an unknown MMS version in parseHeaders.
        if (null != mHeaders) {
            int messageType = mHeaders.getOctet("X-Mms-Message-Type:");
            Log.v(TAG, "messageType = " + messageType);
            Log.d(TAG, "LgeGenericPdu.parser Step 2 Heap Size : "+Long.toString(Debug.getNativeHeapAllocatedSize())+"/"+Long.toString(Debug.getNativeHeapSize()));

            log("Parser doesn't support this message type in this version!");
        }
        return null;
    }

    /**
     * Decodes the block as EUC-KR and splits it on CR and LF characters. StringTokenizer drops
     * empty tokens, so blank lines disappear. Any problem inside one header line is caught and
     * logged, and only that line is lost. The method returns null for null input, or when the MMS
     * version is unknown, even if other headers were already collected.
     */
    private LgePduHeaders parseHeaders(byte[] mmsHeaderData) {
        if(null != mmsHeaderData)
        {
            LgePduHeaders header = new LgePduHeaders();
            String encodingData = null;
            try {
                encodingData = new String(mmsHeaderData, "euc-kr");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            Log.i(TAG, "parseMmsHeader, encodingData: " + encodingData);
            StringTokenizer liner =new StringTokenizer(encodingData, "\r\n");
            String line = null;
            String nextLine = null;

            // The loop keeps one line of lookahead in nextLine. That lets continuation lines be
            // joined to the header line before it.
            if(liner.hasMoreTokens())
            {
                nextLine = liner.nextToken();
            }
            while(nextLine != null)
            {
                line = nextLine;
                nextLine = null;

                try {
                    While_loop:
                    while(liner.hasMoreTokens()) {
                        nextLine = liner.nextToken();
                        // A line that starts with a space or tab continues the header before it.
                        // It is appended with its leading whitespace kept. For example, "Subject:
                        // a" followed by " b" gives "Subject: a b".
                        if(nextLine.startsWith(" ") || nextLine.startsWith("\t"))
                        {
                            line +=nextLine;
                            nextLine = null;
                        }
                        else {
                            break While_loop;
                        }
                    }

                    Log.i(TAG, "line String: " + line);
                    if(line.startsWith("X-Mms-Message-Type:"))
                    {
                        // Every value is taken from one character past the colon, which skips a
                        // single separating space. A header line with nothing after its colon
                        // throws StringIndexOutOfBoundsException. The RuntimeException handler
                        // below catches it, and that header is skipped.
                        String value = line.substring("X-Mms-Message-Type:".length() + 1);
                        int messageType = getMessageType(value);
                        // Unrecognised type names map to 0 in getMessageType and are still stored.
                        header.setOctet(messageType, "X-Mms-Message-Type:");
                    }
                    else if(line.startsWith("X-Mms-MMS-Version:"))
                    {
                        String versionStr = line.substring("X-Mms-MMS-Version:".length() + 1);
                        // Only the prefix is checked: "4.0" and "4.0.1" both give 64, and any 5.0
                        // value gives 80.
                        if(versionStr.startsWith("4.0"))
                        {
                            header.setOctet(64, "X-Mms-MMS-Version:");
                        }
                        else if(versionStr.startsWith("5.0"))
                        {
                            header.setOctet(80, "X-Mms-MMS-Version:");
                        }
                        else {
                            Log.w(TAG, "unkown mms version error");
                            // Returning here discards every header parsed so far, not just this
                            // line.
                            return null;
                        }
                    }
                    else if(line.startsWith("Message-ID:")) {
                        String value = line.substring("Message-ID:".length() + 1);

                        if (value != null) {
                            header.setTextString(value, "Message-ID:");
                        }
                    }
                    else if(line.startsWith("From:"))
                    {
                        String str = line.substring("From:".length() + 1);
                        EncodedStringValue value = new EncodedStringValue(str);
                        header.setEncodedStringValue(value, "From:");
                    }
                    else if(line.startsWith("X-Kmms-Callback:"))
                    {
                        String str = line.substring("X-Kmms-Callback:".length() + 1);
                        EncodedStringValue value = new EncodedStringValue(str);
                        header.setEncodedStringValue(value, "X-Kmms-Callback:");
                    }
                    else if(line.startsWith("To:"))
                    {
                        String str = line.substring("To:".length() + 1);
                        EncodedStringValue value = new EncodedStringValue(str);
                        // Recipients are appended, so each "To:" line adds another address rather
                        // than replacing the previous one.
                        header.appendEncodedStringValue(value, "To:");
                    }
                    else if(line.startsWith("Subject:"))
                    {
                        String str = line.substring("Subject:".length() + 1);

                        // The subject is re-encoded to EUC-KR bytes and stored with charset code
                        // 38, matching how the notification path stores its text.
                        EncodedStringValue value = new EncodedStringValue(38, str.getBytes("euc-kr"));
                        if (value != null) {
                            header.setEncodedStringValue(value, "Subject:");
                        }
                    }
                    else if(line.startsWith(" "))
                    {
                        String value = line.substring(" ".length() + 1);
                        Log.v(TAG, "retrieve status = " + value);
                        if (value.equals("Ok")) {
                            // A value of exactly "Ok" stores 128; anything else, including a
                            // different case, stores 192.
                            header.setOctet(128, " ");
                        } else {
                            header.setOctet(192, " ");
                        }
                    }
                    else if(line.startsWith(" "))
                    {
                        String str = line.substring(" ".length() + 1);
                        EncodedStringValue value = new EncodedStringValue(38, str.getBytes("euc-kr"));
                        if (value != null) {
                            header.setEncodedStringValue(value, " ");
                        }
                    }
                    else if(line.startsWith("Content-Type:"))
                    {
                        // The indexOf results can only be positive, because the line starts with
                        // the header name. If the closing quote is missing, indexOf returns -1 and
                        // substring throws. The handler below catches it, and this line stores no
                        // Content-Type.
                        int nTemp = line.indexOf("start=\"");
                        if(nTemp > 0){
                            nTemp += "start=\"".length();
                            String startId = line.substring(nTemp, line.indexOf("\"", nTemp));
                            Log.i(TAG, "startId : " + startId);
                            header.setTextString(startId, "startId");
                        }
        
                        // The boundary stored here is separate from the one parseBlock pulls from
                        // the raw bytes for splitting blocks.
                        nTemp = line.indexOf("boundary=\"");
                        if(nTemp > 0){
                            nTemp += "boundary=\"".length();
                            String mimeBoundary = line.substring(nTemp, line.indexOf("\"", nTemp));
                            Log.i(TAG, "mimeBoundary : " + mimeBoundary);
                            header.setTextString(mimeBoundary, "mimeBoundary");
                        }

                        // The full Content-Type value is stored, parameters included, not just the
                        // media type.
                        String value = line.substring("Content-Type:".length() + 1);
                        header.setTextString(value, "Content-Type:");
                    }
                    else if(line.startsWith("X-Mms-Message-Class:"))
                    {
                        String value = line.substring("X-Mms-Message-Class:".length() + 1);
                        // Only these four class names are stored; any other value leaves the
                        // header unset.
                        if (value.equals("personal")) {
                            header.setTextString("personal", "X-Mms-Message-Class:");
                        } else if (value.equals("advertisement")) {
                            header.setTextString("advertisement", "X-Mms-Message-Class:");
                        } else if (value.equals("informational")) {
                            header.setTextString("informational", "X-Mms-Message-Class:");
                        } else if (value.equals("auto")) {
                            header.setTextString("auto", "X-Mms-Message-Class:");
                        }
                    }
                    else if(line.startsWith(" "))
                    {
                        String str = line.substring(" ".length() + 1);
                        EncodedStringValue value = new EncodedStringValue(38, str.getBytes("euc-kr"));
                        if (value != null) {
                            header.setEncodedStringValue(value, " ");
                        }
                    }
                    else if(line.startsWith("X-Mms-Transaction-ID:"))
                    {
                        String value = line.substring("X-Mms-Transaction-ID:".length() + 1);
                        Log.v(TAG, "TRANSACTION_ID = " + value);
                        if(null != value){
                            header.setTextString(value, "X-Mms-Transaction-ID:");
                        }
                    }
                    else if(line.startsWith("X-Mms-Response-Status:"))
                    {
                        String value = line.substring("X-Mms-Response-Status:".length() + 1);
                        Log.v(TAG, "response status = " + value);
                        if (value.equals("Ok")) {
                            header.setOctet(128, "X-Mms-Response-Status:");
                        } else {
                            // A value of exactly "Ok" stores 128; every other status collapses to
                            // 129.
                            header.setOctet(129, "X-Mms-Response-Status:");
                        }
                    }
                    else if(line.startsWith("X-Mms-Response-Text:"))
                    {
                        String str = line.substring("X-Mms-Response-Text:".length() + 1);
                        Log.v(TAG, "RESPONSE_TEXT = " + str);
                        EncodedStringValue value = new EncodedStringValue(38, str.getBytes("euc-kr"));
                        if (value != null) {
                            header.setEncodedStringValue(value, "X-Mms-Response-Text:");
                        }
                    }
                    else if(line.startsWith("Date:"))
                    {
                        String str = line.substring("Date:".length() + 1);
                        Log.v(TAG, "DATE = " + str);
                        try {
                            // The date is parsed with Apache HttpClient's standard date formats
                            // and converted to seconds. Nine hours (32400 s) are subtracted and 1
                            // is added. For example, a parsed time of 1,000,000,000 s becomes
                            // 1,000,000,000 - 32,400 + 1 = 999,967,601. A date that fails to parse
                            // is logged and the header is left unset.
                            long time = DateUtils.parseDate(str).getTime() / 1000 - 9 * 3600 + 1;
                            Log.v(TAG, "time millis = " + time);
                            header.setLongInteger(time, "Date:");
                        } catch (DateParseException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(line.startsWith("SID:"))
                    {
                        // SID is read only for logging and is not stored.
                        String str = line.substring("SID:".length() + 1);
                        Log.v(TAG, "SID = " + str);
                    }
                    else {
                        Log.w(TAG, "not supported haedaer, " + line);
                    }
                }catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (InvalidHeaderValueException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (java.lang.RuntimeException e)
                {
                	e.printStackTrace();
                }
            }
            return header;
        }else{
	    return null;
		}
    }

    /**
     * A byte range in the raw data: mStartPos is inclusive and mEndPos exclusive. The fields are
     * mutable because parseBlock extends mEndPos when it merges blocks.
     */
    class BlockPos {
        BlockPos(int start, int end) {
            mStartPos = start;
            mEndPos = end;

                Log.i(TAG, "start:" + mStartPos + ", end:" + mEndPos);
        }
        int mStartPos;
        int mEndPos;
    }

    /**
     * Splits at each CRLFCRLF; the four separator bytes belong to no block. For example,
     * "A\r\n\r\nB" gives blocks (0,1) and (5,6). A trailing separator adds no empty final block.
     * Two or fewer blocks are returned as split. With more, the blocks are regrouped into the
     * message header followed by part-header and part-body ranges, using the boundary named in the
     * first block.
     */
    private Vector<BlockPos> parseBlock(byte[] data) {
        Vector<BlockPos> tmpBlockPositions = new Vector<BlockPos>();
        Vector<BlockPos> blockPositions = new Vector<BlockPos>();

        int blockStartPos = 0;
        int i;
        for (i = 0; i < data.length; ++i) {
            if ((data[i] == 0x0D) &&
                (((i + 3) < data.length) && (data[i + 1] == 0x0A) && (data[i + 2] == 0x0D) && (data[i + 3] == 0x0A))) {
                tmpBlockPositions.add(new BlockPos(blockStartPos, i));
                // Skips the rest of the separator; the loop's ++i then moves past its last byte.
                i +=3;
                blockStartPos = i + 1;
            }
        }

        if (blockStartPos < data.length) {
            tmpBlockPositions.add(new BlockPos(blockStartPos, data.length));
        }

        int tmpBlockCount = tmpBlockPositions.size();
        if (tmpBlockCount > 2) {
            blockPositions.add(tmpBlockPositions.elementAt(0));

            BlockPos sencondBlockPos = tmpBlockPositions.elementAt(0);

            String mmsHeader;

            try {
                // Block 0 is searched for the boundary, decoded as KSC5601. If that charset is
                // unsupported, the platform default is used.
                mmsHeader = new String(data, sencondBlockPos.mStartPos, sencondBlockPos.mEndPos - sencondBlockPos.mStartPos, "KSC5601");
            }
            catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                mmsHeader = new String(data, sencondBlockPos.mStartPos, sencondBlockPos.mEndPos - sencondBlockPos.mStartPos);
            }

            Log.i(TAG, "mmsHeader : "+ mmsHeader);

            int boundaryIdx = mmsHeader.indexOf("boundary");

            String boundaryStr = null;

            // The boundary is the first quoted string after the word "boundary". If there is no
            // quote pair, boundaryStr stays null.
            if (boundaryIdx > 0) {
                int firstDoubleQIdx = mmsHeader.indexOf('"', boundaryIdx);

                int secondDoubleQIdx = mmsHeader.indexOf('"', firstDoubleQIdx + 1);

                Log.i(TAG, "doubleQ indexes : " + firstDoubleQIdx + ", " + secondDoubleQIdx);

                if ((firstDoubleQIdx >= 0) && (secondDoubleQIdx >= 0)) {
                    boundaryStr = mmsHeader.substring(firstDoubleQIdx + 1, secondDoubleQIdx);
                    Log.i(TAG, "boundaryStr : "+ boundaryStr);
                }
            }

            boolean isContentHeader = true;

            for (i = 1; i < tmpBlockCount; ++i) {
                BlockPos blockPos = tmpBlockPositions.elementAt(i);

                int tmpBlockSize = blockPos.mEndPos - blockPos.mStartPos;

                // Only the start of each block is checked for the boundary, at most twice the
                // boundary's length. For a 10-character boundary, the first 20 bytes are decoded.
                if ((null != boundaryStr) && (tmpBlockSize > (boundaryStr.length() * 2))) {
                    tmpBlockSize = boundaryStr.length() * 2;
                }

                String tmpStr;

                try {
                    tmpStr = new String(data, blockPos.mStartPos, tmpBlockSize, "euc-kr");
                }
                catch (UnsupportedEncodingException e) {
                    tmpStr = new String(data, blockPos.mStartPos, tmpBlockSize);
                }

                // With no boundary, indexOf("") returns 0, so every block counts as containing a
                // boundary.
                int tmpBoundaryIdx = tmpStr.indexOf((null == boundaryStr) ? "" : boundaryStr);

                // isContentHeader is true while a part header is expected: a block that starts a
                // part by carrying the boundary.
                if (isContentHeader) {
                    if (tmpBoundaryIdx >= 0) {
                        blockPositions.add(blockPos);
                        isContentHeader = false;
                    }
                    else {
                        // A block without the boundary, found while a header is expected, is
                        // merged into the last kept range by extending its end. The separators
                        // between the two blocks then fall inside the merged range.
                        blockPositions.lastElement().mEndPos = blockPos.mEndPos;
                    }
                }
                else {
                    // After a part header, the next block is its body when it lacks the boundary.
                    if (tmpBoundaryIdx < 0) {
                        blockPositions.add(blockPos);
                        isContentHeader = true;
                    }
                    else {
                        // A block with the boundary found where a body was expected means the
                        // previous part has no body. An empty range is inserted so headers and
                        // bodies stay paired, followed by the new header.
                        BlockPos tmpBlockPos = new BlockPos(blockPos.mStartPos - 1, blockPos.mStartPos - 1);
                        blockPositions.add(tmpBlockPos);
                        blockPositions.add(blockPos);
                        isContentHeader = false;
                    }
                }
            }

            tmpBlockPositions = blockPositions;
        }
        return tmpBlockPositions;

    }

    /**
     * Maps the four supported type names to 128, 129, 132 and 133. Any other name, including
     * different case, maps to 0.
     */
    public static int getMessageType(String typeStr) {

        int messageType = 0;
        Log.i(TAG, "getMessageType : " + typeStr+"....");
        if (typeStr.equals("m-send-req")) {
            messageType = 128;
        }  else if (typeStr.equals("m-send-conf")) {
            messageType = 129;
        }  else if (typeStr.equals("m-retrieve-conf")) {
            messageType = 132;
        }  else if (typeStr.equals("m-acknowledge-ind")) {
        	 messageType = 133;
        }  else {
            messageType = 0;
        }

        return messageType;
    }
}
