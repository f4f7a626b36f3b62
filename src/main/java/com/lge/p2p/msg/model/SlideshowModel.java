/*
 * Turns a parsed MMS body and its SMIL document into a read-only list of slides, plus a layout and
 * a list of vCard and vCalendar items, and turns such a model back into a body.
 * createFromPduBodyForP2pMsg reads the root layout and regions, builds each slide from a par
 * element through MediaModelFactory while reconciling par and media durations, and keeps the
 * source body as a cache. makeCopyToSaveBox goes the other way: makePduBody writes one part per
 * media model, takes part names from that cached body, appends the vobject parts and puts the
 * serialized SMIL part first. Static helpers choose, from the SIM's country code, one script whose
 * characters are replaced in file names.
 */
package com.lge.p2p.msg.model;

import android.content.Context;
import android.net.Uri;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lge.p2p.msg.AttachedFileProvider;
import com.lge.p2p.msg.dom.smil.parser.SmilXmlSerializer;
import com.lge.p2p.msg.layout.LayoutManager;
import com.lge.p2p.msg.mms.ContentType;
import com.lge.p2p.msg.mms.MmsException;
import com.lge.p2p.msg.mms.pdu.CharacterSets;
import com.lge.p2p.msg.mms.pdu.GenericPdu;
import com.lge.p2p.msg.mms.pdu.MultimediaMessagePdu;
import com.lge.p2p.msg.mms.pdu.PduBody;
import com.lge.p2p.msg.mms.pdu.PduPart;
import com.lge.p2p.msg.mms.pdu.PduPersister;
import com.lge.p2p.msg.util.MemoryStatus;
import com.lge.p2p.msg.vobject.VobjectItem;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.smil.SMILDocument;
import org.w3c.dom.smil.SMILElement;
import org.w3c.dom.smil.SMILLayoutElement;
import org.w3c.dom.smil.SMILMediaElement;
import org.w3c.dom.smil.SMILParElement;
import org.w3c.dom.smil.SMILRegionElement;
import org.w3c.dom.smil.SMILRootLayoutElement;

/**
 * Exposes its slides through the List interface as a read-only view: every mutating List method
 * throws UnsupportedOperationException, so the slide list is fixed once a factory method has built
 * it.
 */
public class SlideshowModel extends Model implements List<SlideModel> {
    private static final String TAG = "Mms/slideshow";
    private static final boolean DEBUG = false;
    private static final boolean LOCAL_LOGV = DEBUG;

    /**
     * Root region and named regions that media models are placed in. Built from the SMIL layout
     * when parsing, or empty for createNew.
     */
    private final LayoutModel mLayout;
    private final ArrayList<SlideModel> mSlides;
    private Context mContext;
    /**
     * vCard and vCalendar attachments. They are kept apart from the slides because they are not
     * placed in any par element, and makePduBodyAddVobj writes them after the media parts.
     */
    private ArrayList<VobjectItem> mVobjectLists;
    /**
     * Body this model was parsed from, or null for a model made by createNew. setNamePart reads it
     * to keep the original file names when a body is rebuilt.
     */
    private PduBody mPduBodyCache;
    
    private static class attachInfo {
        int nAttachImageNum;
        int nAttachVideoNum;
        int nAttachAudioNum;
        boolean bImageOver;
        boolean bVideoOver;
        boolean bAudioOver;
        boolean notForwardAllAttachment;
        boolean forForward;
        PduBody pBody;
        
        attachInfo() {
            nAttachImageNum = 0;
            nAttachVideoNum = 0;
            nAttachAudioNum = 0;
            bImageOver = false;
            bVideoOver = false;
            bAudioOver = false;
            notForwardAllAttachment = false;
            forForward = false;
        }
    };

    public static final int SLIDESHOW_SLOP = 1024;

    /**
     * Static, so this flag is shared by every instance in the process and keeps its value until
     * setForwardOverMedia resets it.
     */
    public static boolean mbForwardOverMedia = false;
    public static boolean mbAttachSizeOver = false;
    public static boolean mbUnsupportedContent = false;
    public static boolean mbResizedImage = false;
    
    enum ErrorCase{
        None, 
        hasExceedMsgSize,
        hasUnsupportedContent,        
        hasExceededResolution
    }

    /**
     * Starts with no slides, an empty layout, an empty vobject list and no cached body.
     */
    private SlideshowModel(Context context) {
        mLayout = new LayoutModel();
        mSlides = new ArrayList<SlideModel>();
        mContext = context;
        mVobjectLists = new ArrayList<VobjectItem>();
    }

    /**
     * Takes ownership of the given lists and body by reference; the caller is expected not to
     * change them afterwards.
     */
    private SlideshowModel(LayoutModel layouts,
            ArrayList<SlideModel> slides, SMILDocument documentCache,
            PduBody pbCache, Context context, 
            ArrayList<VobjectItem> vobjectarray) {
        mLayout = layouts;
        mSlides = slides;
        mContext = context;
        mPduBodyCache = pbCache;
        mVobjectLists = vobjectarray;
    }

    public static SlideshowModel createNew(Context context) {
        return new SlideshowModel(context);
    }

    /**
     * Parses without a storage path, so vobject parts that have no data URI are not written out
     * and their items are made with a null URI.
     */
    public static SlideshowModel createFromPduBody(Context context, PduBody pb)
            throws MmsException {
        return createFromPduBodyForP2pMsg(context, pb, null);
    }
    
    private static boolean checkMediaNumber(attachInfo aInfo) {
        boolean bFailCountCheck = false;
      
       if(aInfo.forForward) {
            if(aInfo.bImageOver) {
                mbForwardOverMedia = true;
                aInfo.bImageOver = false;
                bFailCountCheck = true;
            } 

            else if(aInfo.bVideoOver) {
                mbForwardOverMedia = true;
                aInfo.bVideoOver = false;
                bFailCountCheck = true;
            } 
            
            else if(aInfo.bAudioOver) {
                mbForwardOverMedia = true;
                aInfo.bAudioOver = false;
                bFailCountCheck = true;
            }
        }
        
        return bFailCountCheck;
    }

    /**
     * Returns 0 when the list is null.
     */
    public int getVobjectSize() {
        if(mVobjectLists != null)
            return mVobjectLists.size();
        else
            return 0;
    }
    
    /**
     * Sums VobjectItem.getSize over all items; for example, items of 300 and 1200 give 1500. An
     * empty or null list gives 0.
     */
    public int getVobjectTotalSize() {
        int size = 0 ;
        if(mVobjectLists != null) {
            for(int i = 0 ; i < mVobjectLists.size() ; i ++) {
                size += mVobjectLists.get(i).getSize();
            }
        }
        return size;
    }
    
    /**
     * A null item is ignored, so the list never holds null entries added through this method.
     */
    public void addVobjectItem(VobjectItem vitem) {
        if(vitem != null) {
            mVobjectLists.add(vitem) ;
        }
    }
    
    /**
     * An index at or past the end gives null, but a negative index still reaches ArrayList.get and
     * throws IndexOutOfBoundsException.
     */
    public VobjectItem getVobjectItem(int index) {
        if(mVobjectLists != null && mVobjectLists.size() > index) {
            return  mVobjectLists.get(index) ;
        }
        return null;
    }
    
    /**
     * The current list is emptied in place before any new list is adopted, so a caller still
     * holding the old list sees it emptied. A null or empty argument leaves this model with that
     * emptied list, and a non-empty one is adopted by reference, not copied.
     */
    public void setVobjectCollection(ArrayList<VobjectItem> lists) {
        clearVObjectCollection() ;
        if(lists != null && lists.size() > 0) {
            mVobjectLists = lists ;
        }
    }
    
    public void clearVObjectCollection() {
        if(mVobjectLists != null) {
            mVobjectLists.clear() ;
        }
    }
    
    /**
     * Returns the live list, so changes made by the caller show up in the model and in the next
     * body built.
     */
    public ArrayList<VobjectItem> getVobjectCollections() {
        return mVobjectLists ;
    }

    public static boolean getForwardOverMedia() {
        return mbForwardOverMedia;
    }

    public static void setForwardOverMedia(boolean bOver) {
        mbForwardOverMedia = bOver;
    }

    /**
     * True only when there is exactly one slide and it holds exactly one of image or video and no
     * audio. For example, a slide with both an image and a video gives false because of the XOR.
     */
    public boolean isSimple() {
        boolean result = false;
        if (this.size() == 1) {
            SlideModel slide = this.get(0);
            if (slide == null) {
                android.util.Log.i(TAG, "[LGE]isSimple / slide is null");
            } else {
                // a single slide with either an image or a video, and no audio
                if ((!slide.hasAudio() || !slide.hasImage())
                        && (slide.hasImage() ^ slide.hasVideo())
                        && !slide.hasAudio()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Audio and video carry their own playback length, so the par's duration is stretched to fit
     * them rather than the media being cut to the par. The check matches either the MIME type or
     * the SMIL tag name.
     */
    private static boolean hasDurationForSMILMedia(final String contentType,
            String smilTagName) {

        if (ContentType.isVideoType(contentType)
                || smilTagName.equals("video")) {
            return true;
        }

        if (ContentType.isAudioType(contentType)
                || smilTagName.equals("audio")) {
            return true;
        }

        return false;
    }

    /**
     * Collects one VobjectItem for each part whose content type is text/x-vCard or
     * text/x-vCalendar, compared ignoring case. Parts with no content type are logged and skipped.
     * When a storage path is given and the part has only inline data, the data is first stored
     * through AttachedFileProvider and the part gets the returned URI. If that store returns null,
     * an MmsException ends the whole parse.
     */
    private static ArrayList<VobjectItem> createFromPduBodySetVobj(Context context, PduBody pb, String storagePath)
            throws MmsException {
        int partNum = pb.getPartsNum();
        
        ArrayList<VobjectItem> vobjectArray = new ArrayList<VobjectItem>() ;
        String type = "";
        
        for (int i = 0; i < partNum; i++) {
            PduPart part = pb.getPart(i);
            if (part == null)
                continue;
            byte[] bType = part.getContentType();
            if (bType == null) {
                android.util.Log.i("SlideShowModel", "### part content Type is null");
            }
            
            if (bType != null) {
                type = new String(bType);
                if (type.equalsIgnoreCase("text/x-vCard") || type.equalsIgnoreCase("text/x-vCalendar")) {
                    String name = null;
                    byte[] bName = null;
                    // vCard takes its display name from Content-Location first and the name
                    // parameter second; vCalendar takes them in the other order. If both are
                    // missing the name is the empty string.
                    if(type.equalsIgnoreCase("text/x-vCard"))
                    {
                         bName = part.getContentLocation();
                        if(bName == null)
                            bName = part.getName();
                    }
                    else if (type.equalsIgnoreCase("text/x-vCalendar"))
                    {
                        bName = part.getName();
                        if(bName == null)
                         bName = part.getContentLocation();
                        
                    }
                    name = (bName != null) ? new String(bName) : "";
                    
                    if (!TextUtils.isEmpty(storagePath) && part.getDataUri() == null) {
                        Uri vCardUri = AttachedFileProvider.insertData(
                                context, part.getData(), storagePath,
                                type);
                        if (vCardUri == null) {
                            throw new MmsException(
                                    "insertData failed. uri is null!!");
                        }
                        part.setDataUri(vCardUri);
                    }
                    VobjectItem vitem = new VobjectItem(context, name, name, type, 0, part.getDataUri()) ;
                    vobjectArray.add(vitem);
                }
            }
         }
        
        return vobjectArray;
    }


    /**
     * Gives back the body this model was parsed from, not a newly built one; makeCopyToSaveBox
     * builds a new body.
     */
    public PduBody toPduBody() {
        return mPduBodyCache;
    }
    
    private ErrorCase copyPduBody(Context context, MediaModel mediaModel) {
        
        return ErrorCase.None;
    }

    /**
     * Part order in the result is the SMIL part at index 0, then the media parts in slide order,
     * then the vobject parts. The SMIL part is inserted last at index 0 so the earlier loop can
     * simply append.
     */
    private PduBody makePduBody(final Context context, final SMILDocument document) {

        PduBody pb = new PduBody();
  

        for (SlideModel slide : mSlides) {
            for (MediaModel mediaModel : slide) {

                ErrorCase tempError = copyPduBody(context, mediaModel);
                if(tempError == ErrorCase.None) {
                    PduPart part = makePduPart(mediaModel);      
                    if (part != null) {
                        pb.addPart(part);
                    }
                }
            }
        }
        
        makePduBodyAddVobj(pb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SmilXmlSerializer.serialize(document, out);
        PduPart part = new PduPart();
        part.setContentId("smil".getBytes());
        part.setContentLocation("smil.xml".getBytes());
        part.setContentType("application/smil".getBytes());
        part.setData(out.toByteArray());
        pb.addPart(0, part);

        return pb;
    }

    /**
     * Returns null, so that no part is written, for a text model with empty text or a model whose
     * source is empty before or after getMediaSrc. Text content is copied into the part as bytes,
     * while multimedia and vobject models refer to their data only by URI. Any other model type is
     * logged and still returned, with headers but no data.
     */
    private PduPart makePduPart(MediaModel mediaModel) {
        PduPart part = new PduPart();
        if (mediaModel.isText()) {
            TextModel tm = (TextModel) mediaModel;
            if (TextUtils.isEmpty(tm.getText())) {
                return null;
            }
            // Set Charset if it's a text media.
            part.setCharset(tm.getCharset());
        }
        // Set Content-Type.
        part.setContentType(mediaModel.getContentType().getBytes());
        // Set Content-Location.
        String src = mediaModel.getSrc();
        if (TextUtils.isEmpty(src)) {
            Log.e(TAG, "mediaModel src is null : " + mediaModel);
            return null;
        }
        // May replace characters of one script with '_', depending on the SIM's country code, so
        // the stored location can differ from the model's source.
        src = getMediaSrc(src);
        if (TextUtils.isEmpty(src)) {
            Log.e(TAG, "after getMediaSrc(src), mediaModel src is null : " + mediaModel);
            return null;
        }
        // A "cid:" source already names a content id, so after the prefix is removed the same
        // value serves as both Content-Location and Content-ID.
        boolean startWithContentId = src.startsWith("cid:");
        String location;
        if (startWithContentId) {
            location = getLocation(src, startWithContentId);
        } else {
            location = src;
        }
        

        // Name and filename are set before the location, and come from the matching part of the
        // cached body when there is one.
        part = setNamePart(mediaModel, part, location);
        
        part.setContentLocation(location.getBytes());

        if (startWithContentId) {
            part.setContentId(location.getBytes());
        } else {
            // Without "cid:" the content id is the location minus its last extension: "photo.jpg"
            // gives "photo", "a.b.jpg" gives "a.b", and "readme" with no dot stays "readme".
            int index = location.lastIndexOf(".");
            if (index == -1) {
                index = location.length();
            }
            String contentId = location.substring(0, index);
            part.setContentId(contentId.getBytes());
        }

        if (mediaModel.isText()) {
            try {
                part.setData(((TextModel)mediaModel).getText().getBytes("utf-8"));
                part.setCharset(CharacterSets.getMibEnumValue("utf-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Unsupported encoding: ", e);
                part.setData(((TextModel)mediaModel).getText().getBytes());
                part.setCharset(((TextModel)mediaModel).getCharset());
            }
        } else if (mediaModel.isMultiMediaType() || mediaModel.isVobjectType()) { 
            part.setDataUri(mediaModel.getUri());
        } else {
            Log.i(TAG, "Unsupport media: " + mediaModel);
        }
        return part;
    }

    /**
     * For example, "cid:img1" with the flag set gives "img1"; with the flag clear the source comes
     * back unchanged.
     */
    private String getLocation(String src, boolean startWithContentId) {
        String location;
        if (startWithContentId) {
            location = src.substring("cid:".length());
        } else {
            location = src;
        }
        return location;
    }

    public LayoutModel getLayout() {
        return mLayout;
    }

    /**
     * Vobject parts are extracted before the layout is read, so a failure to store one aborts the
     * parse before any slide is built. LayoutManager and MemoryStatus are set up before reading
     * the layout, because the default size below comes from LayoutManager.getInstance. The
     * returned model keeps pb as its cached body.
     */
    public static SlideshowModel createFromPduBodyForP2pMsg(
            final Context context, final PduBody pb, String storagePath) throws MmsException {
        
        final SMILDocument document = SmilHelper.getDocument(pb);        
        Log.d(TAG, "NONE LGDRM SmilHelper");       

        
        ArrayList<VobjectItem> vobjectArray = createFromPduBodySetVobj(context, pb, storagePath); 
        
        Log.d(TAG, "createFromPduBodySetVobj ");
        
        LayoutManager.init(context);
        MemoryStatus.init(context);

        final SMILLayoutElement sle = document.getLayout();
        
        // layouts
        Log.d(TAG, "Slide createFromPduBody #0");
        final SMILRootLayoutElement srle = sle.getRootLayout();
        Log.d(TAG, "Slide createFromPduBody #0-1");
        int w = srle.getWidth();
        int h = srle.getHeight();
        Log.d(TAG, "Slide createFromPduBody #0-2");

        // A root layout with zero width or height takes the screen layout size, and that size is
        // written back into the SMIL document so that later serialization carries it.
        if (w == 0 || h == 0) {
            w = LayoutManager.getInstance().getLayoutParameters().getWidth();
            h = LayoutManager.getInstance().getLayoutParameters().getHeight();
            srle.setWidth(w);
            srle.setHeight(h);
        }
        Log.d(TAG, "Slide createFromPduBody #1");
        // The root region has no id and starts at 0,0; each named region keeps its fit, position,
        // size and background color from the document.
        final RegionModel rootLayout = new RegionModel(null,
                0, 0, w, h);
        final ArrayList<RegionModel> regions = new ArrayList<RegionModel>();
        final NodeList nlRegions = sle.getRegions();
        final int regionsNum = nlRegions.getLength();
        Log.d(TAG, "Slide createFromPduBody #2");

        for (int i = 0; i < regionsNum; i++) {
            final SMILRegionElement sre = (SMILRegionElement) nlRegions.item(i);
            final RegionModel r = new RegionModel(sre.getId(), sre.getFit(),
                    sre.getLeft(), sre.getTop(), sre.getWidth(), sre.getHeight(), sre.getBackgroundColor());
            regions.add(r);
        }

        LayoutModel layouts = new LayoutModel(rootLayout, regions);
        // the slides
        Log.d(TAG, "Slide createFromPduBody #3");
        final SMILElement docBody = document.getBody();
        final NodeList slideNodes = docBody.getChildNodes();
        final int slidesNum = slideNodes.getLength();
        final ArrayList<SlideModel> slides = new ArrayList<SlideModel>(
                slidesNum);
        Log.d(TAG, "Slide createFromPduBody #4");
        
        int duration ;
        SlideModel slide = null ;
        SMILParElement par = null;
        // Each child of the SMIL body should be a par element. A child that is not a par throws
        // ClassCastException, which is caught, so that child adds no slide and the slide count can
        // be lower than slidesNum.
        for (int i = 0; i < slidesNum; i++) {
            par = null;
            try {
                par = (SMILParElement) slideNodes.item(i);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            if(par != null) {
                // The slide duration is read before the media are processed, so changes the media
                // loop makes to the par's duration do not reach this slide's duration.
                duration = createFromPduBodySetDuration(par);
                ArrayList<MediaModel> mediaSet = createFromPduBodySetMediaModel(context, layouts, pb, par, storagePath);
                
                slide = new SlideModel(duration, mediaSet);
                slide.setFill(par.getFill());
                
                SmilHelper.addParElementEventListeners((EventTarget) par,
                        slide);
                
                slides.add(slide);
            }
        }

        Log.d(TAG, "Slide createFromPduBody #5");
        SlideshowModel slideshow = new SlideshowModel(layouts,
                slides, document, pb, context, vobjectArray);
        Log.d(TAG, "Slide createFromPduBody #6");
        
        return slideshow;
    }

    /**
     * Builds one media model per child of the par and makes the par's duration agree with each
     * model's duration. The par's duration is read again for every child, so a par already
     * lengthened for an earlier video also sets the target for the later children. A child that
     * fails in the factory is logged and left out, and the rest of the slide still loads.
     */
    private static ArrayList<MediaModel> createFromPduBodySetMediaModel(Context context,
            LayoutModel layouts, final PduBody pb, SMILParElement par, String storagePath) throws MmsException {
        final NodeList mediaNodes = par.getChildNodes();
        final int mediaNum = mediaNodes.getLength();
        final ArrayList<MediaModel> mediaSet = new ArrayList<MediaModel>(mediaNum);
       
        for (int j = 0; j < mediaNum; j++) {
            SMILMediaElement sme = null;
            try {
                sme =  (SMILMediaElement) mediaNodes.item(j);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            if (sme != null) {
                try {
                    final MediaModel media = MediaModelFactory.getMediaModel(context,
                            sme, layouts, pb, storagePath);

                    int mediadur = media.getDuration();
                    final float dur = par.getDur();
                    // When the par has no positive duration, every media model, audio and video
                    // included, is set to 5000 ms before the comparison below.
                    if(dur <= 0) {
                        mediadur = 5000;
                        media.setDuration(mediadur);
                    }                if (mediadur != Math.round(dur * 1000)) {
                        final String tag = sme.getTagName();
                        if (hasDurationForSMILMedia(media.mContentType, tag)) {
                            par.setDur(mediadur / 1000.0f + 1.0f);
                        } else {
                            // For other media the par wins when its whole-second part is non-zero.
                            // The cast applies to dur before the multiply, so a 2.5 s par gives
                            // the media 2000 ms. With a par of 0 and media of 5000 ms, both tests
                            // fail and the par becomes 5.0 s.
                            if (mediadur / 1000 < dur) {
                                media.setDuration((int)dur * 1000);
                            } else if ((int)dur != 0) {
                                media.setDuration((int)dur * 1000);
                            } else {
                                    par.setDur(mediadur / 1000.0f);
                            }
                        }
                    }           
                    SmilHelper.addMediaElementEventListeners(
                            (EventTarget) sme, media);

                    mediaSet.add(media);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        
        return mediaSet;
    }

    /**
     * Converts the par duration from seconds to milliseconds, for example 2.5 to 2500. Zero,
     * negative or missing values become 5000 ms.
     */
    private static int createFromPduBodySetDuration(SMILParElement par) {
        int duration = 0;
        
        try {
            duration = (int) (par.getDur() * 1000);
        } catch(ClassCastException e){
            e.printStackTrace();
        }
        
        if (duration <= 0) {
            duration = 5000;
        }

        return duration;
    }
    
    /**
     * Only the country codes listed here change the source; any other code, including "0" from
     * getRuntimeMccCode, returns it unchanged.
     */
    private String getMediaSrc(String src) {

        String mcc_string = getRuntimeMccCode(mContext);
        if(mcc_string != null && (mcc_string.equals("454") || mcc_string.equals("525") || mcc_string.equals("455")))
            src = checkAndReplaceSpecialChar(src, CHAR_CHINESE);
        else if(mcc_string != null && mcc_string.equals("520"))
            src = checkAndReplaceSpecialChar(src, CHAR_THAI);
        else if(mcc_string != null && mcc_string.equals("416"))
            src = checkAndReplaceSpecialChar(src, CHAR_ARAB);
        return src;
    }

    static public final int CHAR_CHINESE = 0; //physical number. order can't be changed.
    static public final int CHAR_THAI = 1;
    static public final int CHAR_ARAB = 2;
    
    /**
     * Each set lists the Unicode blocks counted as one script for checkAndReplaceSpecialChar,
     * tested one char at a time through Character.UnicodeBlock.of.
     */
    static Set<Character.UnicodeBlock> thaiUnicodeBlocks = new HashSet<Character.UnicodeBlock>() {{
            add(Character.UnicodeBlock.THAI);
    }};

    static Set<Character.UnicodeBlock> chineseUnicodeBlocks = new HashSet<Character.UnicodeBlock>() {{
            add(Character.UnicodeBlock.CJK_COMPATIBILITY);
            add(Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS);
            add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS);
            add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
            add(Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT);
            add(Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION);
            add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
            add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);
            add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B);
            add(Character.UnicodeBlock.KANGXI_RADICALS);
            add(Character.UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS);
            add(Character.UnicodeBlock.BOPOMOFO);
    }};

    static Set<Character.UnicodeBlock> arabicUnicodeBlocks= new HashSet<Character.UnicodeBlock>() {{
            add(Character.UnicodeBlock.ARABIC);
            add(Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A);
            add(Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B);
    }};

    public static boolean isChineseCharacter(char c) {
        Character.UnicodeBlock of = Character.UnicodeBlock.of(c);
        return chineseUnicodeBlocks.contains(of);
    }

    public static boolean isThaiCharacter(char c) {
        Character.UnicodeBlock of = Character.UnicodeBlock.of(c);
        return thaiUnicodeBlocks.contains(of);
    }
    
    public static boolean isArabicCharacter(char c) {
        Character.UnicodeBlock of = Character.UnicodeBlock.of(c);
        return arabicUnicodeBlocks.contains(of);
    }

    /**
     * Replaces every char that falls in the chosen script's blocks with '_' and keeps the string's
     * length; for example, with CHAR_THAI, "a" plus one Thai char plus "b.jpg" gives "a_b.jpg". A
     * null name gives null, and an unknown type returns an equal copy.
     */
    public static String checkAndReplaceSpecialChar(String filename, int type) {
        String dst = null;

        if(filename != null){
            char[] charStr = filename.toCharArray();
            for(int i = 0 ; i < filename.length() ; i ++){
                boolean bSpecialTextFound = false;
                switch(type) {
                case CHAR_CHINESE:  
                    bSpecialTextFound = isChineseCharacter(charStr[i]);
                    break;
                case CHAR_THAI:
                    bSpecialTextFound = isThaiCharacter(charStr[i]);
                    break;
                case CHAR_ARAB:
                    bSpecialTextFound = isArabicCharacter(charStr[i]);
                    break;
                }
                
                if(bSpecialTextFound) {
                    charStr[i] = '_';
                }
         }

        dst = new String(charStr);
        }

        return dst ;
    }
    /**
     * Takes the first three digits of the SIM operator, or "0" when the operator is missing or
     * shorter than three chars. On a device where ro.build.regional is true,
     * persist.radio.mcc-list can override it. The default "FFF" means no list. A value with a
     * comma keeps the SIM code only if the list contains it as a substring, else gives "0". A
     * value without a comma replaces the SIM code outright.
     */
    public static String getRuntimeMccCode(Context _cxt) {   
        String retValue = "0";
        String mccCode = null;
        String simMCC = ((TelephonyManager)_cxt.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();

        if (simMCC != null) {
            if (simMCC.length() >= 3) {
                mccCode = simMCC.substring(0, 3);
            }
            if (mccCode != null) {
                boolean isRegionalDevice = SystemProperties.getBoolean("ro.build.regional", false);
                if (isRegionalDevice) {
                    String mcc_list = SystemProperties.get("persist.radio.mcc-list", "FFF");
                    boolean isVaildMccList = false;
                    boolean isSingleMcc = false;
                    if(!mcc_list.equals("FFF")){
                        if(mcc_list.contains(",")){
                            isVaildMccList = true;
                        }else{
                            isSingleMcc = true;
                        }
                    }
                    if (isVaildMccList) {
                        // For example, with the list "454,455", a SIM operator starting "454"
                        // keeps "454", while one starting "520" gives "0".
                        if(!mcc_list.contains(mccCode)){
                            mccCode = "0";
                        } 
                    }
                    if (isSingleMcc) {
                        mccCode = mcc_list;
                    }
                }
            }
        }

        if (mccCode == null || TextUtils.isEmpty(mccCode)) {
            mccCode = retValue;
        }
        return mccCode;
    }

    private static String getBuildtimeCountryCode() {
        String retValue = "EU";
        String countryCode = SystemProperties.get("ro.build.target_country");
        if (countryCode != null) {
            if (!TextUtils.isEmpty(countryCode)) {
                retValue = countryCode;
            }
        }
        return retValue;
    }


    /**
     * Looks through the cached body for parts whose data URI equals this model's URI; when several
     * match, the last one wins. A match copies only its non-empty filename and name, so a match
     * with neither leaves the part unnamed. Without a cached body or a match, both are set to the
     * location. The same part object is returned.
     */
    private PduPart setNamePart(MediaModel mediaModel, PduPart part, String location) {
        PduPart orgPart = null;
        Uri mediaUri = mediaModel.getUri();
        
    
        PduBody pb = toPduBody();
        if(pb != null) {
            int partNum = pb.getPartsNum();
            for (int i = 0; i < partNum; i++) {
                PduPart tmpPart = pb.getPart(i);
                Uri partUri = tmpPart.getDataUri();
                if ((mediaUri != null) && (partUri != null) && (partUri.equals(mediaUri))) {
                    orgPart = tmpPart;
                }
            }
        }

        
        if (orgPart != null) {
            byte[] byteFname = orgPart.getFilename();
            byte[] byteName = orgPart.getName();
            if (byteFname != null && byteFname.length > 0) {
                part.setFilename(byteFname);
            }
            if (byteName != null && byteName.length > 0) {
                part.setName(byteName);
            }
        } else {
            part.setFilename(location.getBytes());
            part.setName(location.getBytes());
        }

        return part;
    }
    
    /**
     * Vobject parts get the same location and content-id rules as media parts but skip getMediaSrc
     * and take no name or filename; their data is referenced by URI only.
     */
    private void makePduBodyAddVobj(PduBody pb) {
        if(mVobjectLists != null) {
            for (VobjectItem vitem :mVobjectLists) {
                PduPart part = new PduPart();
                part.setContentType(vitem.getType().getBytes());
                
                String src =vitem.getSrc() ;
                boolean startWithContentId = src.startsWith("cid:");
                String location;
                if (startWithContentId) {
                    location = getLocation(src, startWithContentId);
                } else {
                    location = src;
                }
                part.setContentLocation(location.getBytes());
                
                if (startWithContentId) {
                    part.setContentId(location.getBytes());
                } else {
                    int index = location.lastIndexOf(".");
                    if (index == -1) {
                        index = location.length();
                    }
                    String contentId = location.substring(0, index);
                    part.setContentId(contentId.getBytes());
                }
                
                
                part.setDataUri(vitem.getUri());
                pb.addPart(part);
                }
        } 
    }
    
    /**
     * Builds a new SMIL document from the current slides, then a full body from it, leaving the
     * cached body unchanged.
     */
    public PduBody makeCopyToSaveBox(Context context) {
        
        
        return makePduBody(context, SmilHelper.getDocument(this));
        
    }
    
    /**
     * Returns null when no persister is available or nothing loads from the URI. Any other message
     * type throws MmsException instead of returning an empty body.
     */
    public static PduBody getPduBody(Context context, Uri msg)
            throws MmsException {
        PduBody body = null;

        PduPersister p = PduPersister.getPduPersister(context);
        if (p != null) {
            GenericPdu pdu = p.load(msg);
            if (pdu != null) {
                int msgType = pdu.getMessageType();
                // only send-req (128) and retrieve-conf (132) carry a body
                if ((msgType != 128)
                        && (msgType != 132)) {
                    throw new MmsException();
                } else {
                    body = ((MultimediaMessagePdu) pdu).getBody();
                }
            }
        }
        return body;
    }
    
    @Override
    public boolean add(SlideModel object) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public void add(int location, SlideModel object) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public boolean addAll(Collection<? extends SlideModel> collection) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public boolean addAll(int location, Collection<? extends SlideModel> collection) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public boolean contains(Object object) {
        return mSlides.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public SlideModel get(int location) {
        // Out-of-range positions give null rather than throwing, so callers must check the result
        // for null.
        return location < 0 || location >= mSlides.size() ? null : mSlides.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return mSlides.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return mSlides.isEmpty();
    }

    /**
     * The iterators come straight from the backing list, not from a read-only wrapper.
     */
    @Override
    public Iterator<SlideModel> iterator() {
        return mSlides.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return mSlides.lastIndexOf(object);
    }

    @Override
    public ListIterator<SlideModel> listIterator() {
        return mSlides.listIterator();
    }

    @Override
    public ListIterator<SlideModel> listIterator(int location) {
        return mSlides.listIterator(location);
    }

    @Override
    public SlideModel remove(int location) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public boolean remove(Object object) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public SlideModel set(int location, SlideModel object) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public int size() {
        return mSlides.size();
    }

    @Override
    public List<SlideModel> subList(int start, int end) {
        throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public Object[] toArray() {
        return mSlides.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return mSlides.toArray(array);
    }

}
