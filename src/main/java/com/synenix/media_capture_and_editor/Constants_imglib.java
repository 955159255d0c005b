/*
 * Holds the string keys and fixed values shared across the library. Nested classes group the JSON
 * keys that MainActivity writes into its capture request, the keys for per-tool config objects,
 * and the capture-type values. The top-level fields hold preference names, a storage folder path
 * computed when the class is initialised, and default image dimensions.
 */
package com.synenix.media_capture_and_editor;

import android.os.Environment;

public class Constants_imglib {

    public static class Tools{
        public static final String BRUSH = "Brush", EMOJI = "Emoji", ERASER = "Eraser", FILTER = "Filter" , SHAPES ="Shapes", STICKERS="Stickers", TEXT="Text";

        public static class Features {
            /**
             * These keys go inside a per-tool JSON object rather than in the request itself, as
             * the signature button in MainActivity builds one for the brush.
             */
            public static final String TOOL_NAME = "tool_name", ENABLED_BY_DEFAULT="enabled_by_default", SHOW_ICON = "show_icon";
            public static class Brush{
                public static final String BRUSH_SIZE = "brush_size", BRUSH_COLOR_CODE = "brush_color_code";
            }
        }
    }
    public static class IntentKeys{
        public static final String PAGE_ORIENTATION= "page_orientation",
                STATIC_MAP_API = "static_map_api",
                CAM_ORIENTATION = "cam_orientation",
                LANDSCAPE = "landscape",
                PORTRAIT = "portrait";

        public static final String
                PAGE_TITLE = "page_title";
        public static class ImageEditKeys{
            /**
             * Keys of the edit-settings JSON. Each tool key holds either a boolean, as the camera
             * button passes, or a nested config object, as the signature button passes for BRUSH.
             */
            public static final String BRUSH = "brushToolConfig",
                    TEXT = "textToolConfig",
                    ERASER = "eraserToolConfig",
                    FILTER = "filterToolConfig",
                    STICKERS = "stickersToolConfig",
                    SHAPES = "shapesToolConfig",
                    EMOJI = "emojiToolConfig",
                    WIDTH = "width", HEIGHT = "height";

        }
        public static final String CAPTURE_TYPE = "capture_type",
                FILEPATH = "filepath",
                EDIT = "edit",
                VIDEO_SETTINGS = "video_settings",
                CAMERA_TYPE = "camera_type",
                LONGLAT = "LongLat";
        public static class VideoSettings{
            public static final String
                    VIDEO_QUALITY = "video_quality",
                    VIDEO_ENCODING_BITRATE = "video_encoding_bitrate",
                    VIDEO_ENCODER_TYPE = "video_encoder_type",
                    AUDIO_ENCODER_TYPE = "audio_encoder_type",
                    MAX_DURATION = "max_duration",
                    VIDEO_FRAME_RATE = "video_frame_rate";
        }
        public static final String TAG = "tag",
                IS_CAPTURE_DONE = "capture_done",
                VIEWID = "viewid";


        public static class CAPTURE_TYPE_CLS{
            /**
             * Values of CAPTURE_TYPE. MainActivity compares them without regard to case to pick
             * the output file extension and to decide how to read the result.
             */
            public static final String EDIT_ONLY = "edit_only", CAMERA = "camera", VIDEO = "video";
        }
    }

    public static final String NAME = "B1SIMAGESEDITOR_";
    /**
     * Computed once, when the class is initialised, from the external storage directory at that
     * moment. The log file path is built on top of the folder path, and both names start with a
     * dot.
     */
    public static final String
            fldr = Environment.getExternalStorageDirectory() + "/.B1sImageseditor/",
            logFileName = fldr + ".logfile.txt";

    /**
     * PREF_KEY and PREF_BASEFOLDER carry the NAME prefix. SHARED_PREF names the preference file
     * that ContextCommons_imglib opens for every read and write.
     */
    public static final String
            SHARED_PREF = "B1SImageEditor",
            PREF_KEY = NAME + "DB_NAME",
            PREF_BASEFOLDER = NAME + "BASEFOLDER",
            LOGGER_CLASS_FILE_FULL_NAME = "LOGGER_CLASS_FILE_FULL_NAME";

    public static final String OUTGOING_URL_LDR = "messages/receive?command=",
            FIRST_LDR_URL = "messages/first-ldr?command=";

    public static final int MAP_HEIGHT_LAND = 350,
            MAP_WIDTH_LAND = 350;

    public static final int MAP_HEIGHT_PORTRAIT = 250,
            MAP_WIDTH_PORTRAIT = 250;

    public static final String MSG_SEPARATOR = "@^";

    /**
     * The only non-final field here, so it is shared, writable static state. It starts at 0.
     */
    public static long lastOperationTiming;

    /**
     * MainActivity passes these as the height and width in both edit-settings objects it builds.
     */
    public static final int IMG_HEIGHT = 1200,
                            IMG_WIDTH = 1600;

}
