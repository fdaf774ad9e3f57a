package com.tencent.xmagic;

/**
 * Interface fields here are implicitly public static final, and class fields are declared that
 * way. String and int constants are compile-time constants, so callers copy them in when they are
 * compiled. Changing a literal value only reaches other code after that code is recompiled.
 */
public class XmagicConstant {
    public static class AgentType {
        public static final String HAND_AGENT = "HAND_AGENT";
        public static final String BODY_AGENT = "BODY_AGENT";
        public static final String BODY3D_POINT_AGENT = "BODY3D_POINT_AGENT";
        public static final String BG_SEG_AGENT = "BG_SEG_AGENT";
        public static final String BG_WX_SEG_AGENT = "BG_WX_SEG_AGENT";
        public static final String HEAD_SEG_AGENT = "HEAD_SEG_AGENT";
        public static final String HAIR_SEG_AGENT = "HAIR_SEG_AGENT";
        /**
         * The value uses a different spelling and case from the other agent identifiers. Keep the
         * literal exactly as written. Renaming the Java constant does not change the string that
         * is passed along.
         */
        public static final String ACE_3D_AGENT = "Ace_3d_Engine";
        public static final String SKIN_RETOUCH_AGENT = "SKIN_RETOUCH_AGENT";
        public static final String SKIN_RETOUCH_AI_AGENT = "SKIN_RETOUCH_AI_AGENT";
        /**
         * The value is "SCENE_CLASSIFY", without the _AGENT suffix in the constant name. Do not
         * rebuild these strings from the constant names.
         */
        public static final String SCENE_CLASSIFY_AGENT = "SCENE_CLASSIFY";
        /**
         * The value "MEDIA_PRECHECK" does not match the constant name. Callers must use the
         * constant rather than a string built from its name.
         */
        public static final String PIC_QUALITY_AGENT = "MEDIA_PRECHECK";
    }

    /**
     * feature name in XMagic setFeatureEnable, in order to enable a feature or not
     */
    public interface FeatureName {
        /**
         * These keys go to setFeatureEnable. Each one is a dotted key string, and a key with a
         * typo matches no feature.
         */
        String ANIMOJI_52_EXPRESSION = "ai.3dmmV2.enable";
        String BODY_3D_POINT = "ai.body3dpoint.enable";
        String HAND_DETECT = "ai.hand.enable";
        String WHITEN_ONLY_SKIN_AREA = "beauty.onlyWhitenSkin";
        String SEGMENTATION_SKIN = "ai.segmentation.skin.enable";
        String SEGMENTATION_BG = "ai.segmentation.bg.enable";
        String SMART_BEAUTY = "auto_beauty_switch";
        String AI_FACE_STATIC_FEATURE_ENABLE = "ai.faceStaticFeature.enable";
        String AI_SMILE_ENABLE = "ai.smile.enable";
        String SEGMENTATION_FACE_BLOCK = "ai.segmentation.faceBlock.enable";
        /** V2 素材皮肤处理开关 */
        String SKIN_RETOUCH = "ai.skin.retouch.enable";

        /** V3 AI素材皮肤处理开关 */
        String SKIN_RETOUCH_AI = "ai.skin.retouch.ai.enable";
        /**
         * Unlike most keys in this group, this one has no "ai." prefix and no ".enable" suffix.
         * Copy it as it stands.
         */
        String SYNC_AT_FIRST_FRAME = "sync.at.first.frame";

        /* 是否支持后置摄像头背光检测*/
        @Deprecated
        String ENABLE_BACK_BRIGHTNESS_DETECT = "enableBackBrightnessDetect";
        String SCENE_CLASSIFY = "ai.scene.classify.enable";
        String PICTURE_QUALITY = "ai.picture.quality.enable";

        /** 是否开启首帧降采样优化（当传入图像尺寸较大时，适用）**/
        String FIRST_FRAME_DOWNSCALE = "first.frame.downscale";
    }

    public interface SegmentationId {
        String CUSTOM_SEG_ID = "video_empty_segmentation";
        String GREENSCREEN_SEG_ID = "video_greenscreen";
    }

    /**
     * EffectName extends BeautyConstant, so every beauty key can also be reached as EffectName.X.
     * Removing the extends clause breaks callers that use that form.
     */
    public interface EffectName extends BeautyConstant {
        String EFFECT_LUT = "lut";
        String EFFECT_MAKEUP = "makeup";
        String EFFECT_LIGHT_MAKEUP = "light.makeup";
        String EFFECT_MOTION = "motion";
        String EFFECT_SEGMENTATION = "segmentation";
        String BASIC_SEGMENTATION = "beauty.basic.segmentation";
        String UPDATE_BACKGROUND_TRANSFORM = "update.background.transform";
    }

    public interface MakeUpEffKey {
        String MAKEUP_EFF_KEY = "makeup.strength";
    }

    /**
     * Key names use prefixes such as "basicV7.", "beauty.", "smooth." and "body.". The prefix is
     * part of the key, so a key cannot be moved between groups by changing only its prefix.
     */
    public interface BeautyConstant {
        String BEAUTY_SMOOTH = "smooth.smooth";
        String BEAUTY_SMOOTH2 = "smooth.smooth2";
        String BEAUTY_SMOOTH3 = "smooth.smooth3";
        String BEAUTY_SMOOTH4 = "smooth.smooth4";
        String BEAUTY_SMOOTH5 = "smooth.smooth5";

        /* 素 */
        String BEAUTY_WHITEN_0 = "beauty.lutFoundationAlpha0";
        /* 淡 */
        String BEAUTY_WHITEN = "beauty.lutFoundationAlpha";
        /* 白 */
        String BEAUTY_WHITEN_2 = "beauty.lutFoundationAlpha2";
        /**
         * This key sits beside BEAUTY_WHITEN_0, BEAUTY_WHITEN and BEAUTY_WHITEN_2 as another
         * whitening level. Only BEAUTY_WHITEN is listed in BEAUTY_EFF_KEYS.
         */
        String BEAUTY_WHITEN_3 = "beauty.lutFoundationAlpha3";  // 美白挡位
        /* 黑1 */
        String BEAUTY_BLACK_1 = "beauty.lutBlackAlpha1";
        /* 黑2 */
        String BEAUTY_BLACK_2 = "beauty.lutBlackAlpha2";
        /* 粉 */
        String BEAUTY_ROSY = "smooth.rosy";


        String BEAUTY_SKIN_HIGHLIGHT = "beauty.skinHighlight";
        String BEAUTY_CONTRAST = "beauty.imageContrastAlpha";
        String BEAUTY_SATURATION = "smooth.saturation";
        String BEAUTY_CLEAR = "beauty.lutClearAlpha";
        String BEAUTY_SHARPEN = "smooth.sharpen";
        String BEAUTY_IMAGE_DENOISE = "postEffect.denoise";
        String BEAUTY_IMAGE_WARMTH = "beauty.imageWarmth";
        String BEAUTY_IMAGE_TINT = "beauty.imageTint";
        String BEAUTY_IMAGE_BRIGHTNESS = "beauty.imageBrightness";


        String BEAUTY_ENLARGE_EYE = "basicV7.enlargeEye";
        String BEAUTY_FACE_JAW = "basicV7.faceJaw";
        String BEAUTY_FACE_V = "basicV7.vFace";
        String BEAUTY_FACE_THIN = "basicV7.thinFace";
        String BEAUTY_FACE_THIN_CHEEKBONE = "basicV7.cheekboneThin";
        String BEAUTY_FACE_THIN_CHIN = "basicV7.chin";
        String BEAUTY_FACE_SHORT = "basicV7.shortFace";
        /**
         * The key uses the "liquefaction." prefix, not "basicV7." like its neighbours.
         */
        String BEAUTY_FACE_BASIC = "liquefaction.basic3";
        String BEAUTY_FACE_FOREHEAD = "basicV7.forehead";
        String BEAUTY_FACE_FOREHEAD2 = "basicV7.forehead2";
        String BEAUTY_EYE_LIGHTEN = "beauty.eyeLighten";

        String BEAUTY_EYE_DISTANCE = "basicV7.eyeDistance";
        String BEAUTY_EYE_ANGLE = "basicV7.eyeAngle";
        String BEAUTY_EYE_WIDTH = "basicV7.eyeWidth";
        String BEAUTY_EYE_HEIGHT = "basicV7.eyeHeight";
        String BEAUTY_EYE_OUT_CORNER = "basicV7.eyeOutCorner";
        String BEAUTY_EYE_POSITION = "basicV7.eyePosition";

        String BEAUTY_EYEBROW_ANGLE = "basicV7.eyebrowAngle";
        String BEAUTY_EYEBROW_DISTANCE = "basicV7.eyebrowDistance";
        String BEAUTY_EYEBROW_HEIGHT = "basicV7.eyebrowHeight";
        String BEAUTY_EYEBROW_LENGTH = "basicV7.eyebrowLength";
        String BEAUTY_EYEBROW_THICKNESS = "basicV7.eyebrowThickness";
        String BEAUTY_EYEBROW_RIDGE = "basicV7.eyebrowRidge";

        String BEAUTY_NOSE_THIN = "basicV7.thinNose";
        String BEAUTY_NOSE_WING = "basicV7.noseWing";
        String BEAUTY_NOSE_HEIGHT = "basicV7.noseHeight";
        String BEAUTY_NOSE_BRIDGE_WIDTH = "basicV7.noseBridgeWidth";
        String BEAUTY_NASION = "basicV7.nasion";

        String BEAUTY_TOOTH_WHITEN = "beauty.toothWhiten";
        String BEAUTY_FACE_REMOVE_WRINKLE = "beauty.removeWrinkle";
        String BEAUTY_FACE_REMOVE_LAW_LINE = "beauty.removeLawLine";
        String BEAUTY_FACE_REMOVE_NECK_WRINKLE = "beauty.removeNeckWrinkle";
        String BEAUTY_FACE_SKIN_RETOUCH = "beauty.skinRetouch";
        String BEAUTY_FACE_SKIN_RETOUCH_AI = "beauty.skinRetouchAI";
        String BEAUTY_FACE_REMOVE_EYE_BAGS = "beauty.removeEyeBags";


        String BEAUTY_MOUTH_SIZE = "basicV7.mouthSize";
        String BEAUTY_MOUTH_HEIGHT = "basicV7.mouthHeight";
        String BEAUTY_MOUTH_WIDTH = "basicV7.mouthWidth";
        String BEAUTY_MOUTH_POSITION = "basicV7.mouthPosition";

        String BEAUTY_SMILE_FACE = "basicV7.smileFace";

        // Fields declared further down are qualified to avoid illegal forward references
        String[] BEAUTY_EFF_KEYS = new String[]{
                BEAUTY_SMOOTH,             // 磨皮
                BEAUTY_WHITEN,             // 美白
                BEAUTY_ROSY,               // 红润
                BEAUTY_SKIN_HIGHLIGHT,     // 亮肤
                BEAUTY_CONTRAST,           // 对比度
                BEAUTY_SATURATION,         // 饱和度
                BEAUTY_CLEAR,              // 清晰度
                BEAUTY_SHARPEN,            // 锐化
                BEAUTY_ENLARGE_EYE,        // 大眼
                BEAUTY_FACE_JAW,        // 下巴
                BEAUTY_FACE_V,        // 脸型
                BEAUTY_FACE_THIN,          // 瘦脸
                BEAUTY_FACE_THIN_CHEEKBONE,        // 窄脸
                BEAUTY_FACE_THIN_CHIN,        // 瘦下颌骨
                BEAUTY_FACE_SHORT,        // 小脸
                BEAUTY_FACE_BASIC,         // 基础变形
                BEAUTY_FACE_FOREHEAD,        // 额头
                BEAUTY_EYE_LIGHTEN,        // 亮眼
                BEAUTY_EYE_DISTANCE,       // 眼距
                BEAUTY_EYE_ANGLE,          // 眼角
                BEAUTY_EYE_WIDTH,          // 眼睛宽度
                BEAUTY_EYE_HEIGHT,         // 眼睛高度
                BEAUTY_EYE_OUT_CORNER,     // 眼睛外眼角
                BEAUTY_EYEBROW_ANGLE,      // 眉毛角度
                BEAUTY_EYEBROW_DISTANCE,   // 眉毛间距
                BEAUTY_EYEBROW_HEIGHT,     // 眉毛上下位置
                BEAUTY_EYEBROW_LENGTH,     // 眉毛长度
                BEAUTY_EYEBROW_THICKNESS,  // 眉毛粗细
                BEAUTY_EYEBROW_RIDGE,      // 眉弓
                BEAUTY_NOSE_THIN,          // 鼻梁
                BEAUTY_NOSE_WING,          // 鼻翼
                BEAUTY_NOSE_HEIGHT,        // 鼻头
                BEAUTY_TOOTH_WHITEN,      // 牙齿美白
                BEAUTY_FACE_REMOVE_WRINKLE,  // 祛皱
                BEAUTY_FACE_REMOVE_LAW_LINE, // 祛法令纹
                BEAUTY_FACE_REMOVE_NECK_WRINKLE, // 祛颈纹
                BEAUTY_FACE_REMOVE_EYE_BAGS, // 祛眼袋
                BEAUTY_FACE_SKIN_RETOUCH, // AE皮肤美化
                BEAUTY_FACE_SKIN_RETOUCH_AI, // AI皮肤美化
                BEAUTY_MOUTH_SIZE,            // 嘴型大小
                BEAUTY_MOUTH_HEIGHT,          // 嘴巴高度
                BEAUTY_MOUTH_WIDTH,           // 嘴巴宽度
                BEAUTY_MOUTH_POSITION,        // 嘴型弧度
                BEAUTY_SMILE_FACE,             // 微笑唇型
                BeautyConstant.BEAUTY_FACE_NATURE, // 自然一美
                BeautyConstant.BEAUTY_FACE_GODNESS, // 女神一美
                BeautyConstant.BEAUTY_FACE_MALE_GOD, // 男神一美
                BeautyConstant.BODY_LEG_STRETCH, // 瘦腿
                BeautyConstant.BODY_THIN_SHOULDER_STRENGTH, // 瘦肩
                BeautyConstant.BODY_WAIST_STRENGTH, // 瘦腰
                BeautyConstant.BODY_AUTOTHIN_BODY_STRENGTH, // 瘦身
                BeautyConstant.BODY_SLIM_LEG_STRENGTH, // 长腿
                BeautyConstant.BODY_SLIM_ARM_STRENGTH, // 长手
                BeautyConstant.BODY_SLIM_HEAD_STRENGTH, // 小头
                BeautyConstant.BODY_ENLARGE_CHEST_STRENGTH, // 丰胸
        };

        /**
         * The keys from here down are declared after BEAUTY_EFF_KEYS. Any of them used in that
         * array must be written as BeautyConstant.X, because a simple name would be an illegal
         * forward reference. The makeup keys in this block are not in the array.
         */
        String BEAUTY_MOUTH_LIPSTICK = "beauty.faceFeatureLipsLut";
        String BEAUTY_FACE_SOFTLIGHT = "beauty.faceFeatureSoftlight";
        String BEAUTY_FACE_RED_CHEEK = "beauty.faceFeatureRedCheek";
        String BEAUTY_FACE_MAKEUP_EYE_SHADOW = "beauty.faceFeatureEyesMakeup.eyeShadow";    // 眼影
        String BEAUTY_FACE_MAKEUP_EYE_LINER = "beauty.faceFeatureEyesMakeup.eyeLiner";     // 眼线
        String BEAUTY_FACE_MAKEUP_EYELASH = "beauty.faceFeatureEyesMakeup.eyelash";     // 睫毛
        String BEAUTY_FACE_MAKEUP_EYE_SEQUINS = "beauty.faceFeatureEyesMakeup.eyeSequins";     // 亮片
        String BEAUTY_FACE_MAKEUP_EYEBROW = "beauty.faceFeatureEyesMakeup.eyebrow";     // 眉毛
        String BEAUTY_FACE_MAKEUP_EYELIDS = "beauty.faceFeatureEyesMakeup.eyelids";
        String BEAUTY_FACE_MAKEUP_EYEWOCAN = "beauty.faceFeatureEyesMakeup.eyewocan";
        String BEAUTY_FOUNDATION = "beauty.foundation";        //  粉底

        String BEAUTY_HAIR_COLOR_LUT = "beauty.hairColorLut";
        String BEAUTY_FACE_MAKEUP_EYEBALL = "beauty.faceFeatureEyesMakeup.eyeball";
        /**
         * These three keys appear in BEAUTY_EFF_KEYS through qualified names. If they are moved
         * above the array, the simple names become legal there.
         */
        String BEAUTY_FACE_NATURE = "basicV7.natureFace";// 自然一美
        String BEAUTY_FACE_GODNESS = "basicV7.godnessFace";// 女神一美
        String BEAUTY_FACE_MALE_GOD = "basicV7.maleGodFace";// 男神一美


        //***************AI 换妆********************
        //口红mask id
        String BEAUTY_LIPS_LIPS_MASK = "beauty.lips.lipsMask";
        //腮红mask id
        String BEAUTY_MAKEUP_MULTIPLY_MULTIPLY_MASK = "beauty.makeupMultiply.multiplyMask";
        //高光mask id
        String BEAUTY_SOFTLIGHT_SOFTLIGHT_MASK = "beauty.softLight.softLightMask";
        //眼影mask id
        String BEAUTY_EYE_SHADOW_MASK = "beauty.eyesMakeup.mask.eyeShadow";
        //眼线mask id
        String BEAUTY_EYE_LINER_MASK = "beauty.eyesMakeup.mask.eyeLiner";
        //睫毛mask id
        String BEAUTY_EYELASH_MASK = "beauty.eyesMakeup.mask.eyelash";
        //亮片mask id
        String BEAUTY_EYE_SEQUINS_MASK = "beauty.eyesMakeup.mask.eyeSequins";
        //眉毛mask id
        String BEAUTY_EYEBROW_MASK = "beauty.eyesMakeup.mask.eyebrow";
        //眼球mask id
        String BEAUTY_EYEBALL_MASK = "beauty.eyesMakeup.mask.eyeball";
        //眼褶mask id
        String BEAUTY_EYELIDS_MASK = "beauty.eyesMakeup.mask.eyelids";
        // 眼窝
        String BEAUTY_EYEWOCAN_MASK = "beauty.eyesMakeup.mask.eyewocan";
        //女神素材
        String BEAUTY_FACE_NATURE_ID = "nature";
        /**
         * These short ids ("nature", "femaleGod", "maleGod") are a separate namespace from the
         * "basicV7.*Face" keys above. Do not swap one set for the other.
         */
        String BEAUTY_FACE_FEMALE_GOD_ID = "femaleGod";
        String BEAUTY_FACE_MALE_GOD_ID = "maleGod";

        //******************美体项目**************************************
        String BODY_LEG_STRETCH = "body.legStretch"; // 美腿
        String BODY_THIN_SHOULDER_STRENGTH = "body.thinShoulderStrength"; // 瘦肩
        String BODY_WAIST_STRENGTH = "body.waistStrength"; // 瘦腰
        String BODY_AUTOTHIN_BODY_STRENGTH = "body.autothinBodyStrength"; // 一键瘦身
        String BODY_SLIM_LEG_STRENGTH = "body.slimLegStrength"; // 长腿
        String BODY_SLIM_ARM_STRENGTH = "body.slimArmStrength"; // 长手
        String BODY_SLIM_HEAD_STRENGTH = "body.slimHeadStrength"; // 小头
        String BODY_ENLARGE_CHEST_STRENGTH = "body.enlargeChestStrength"; // 丰胸


    }

    /**
     * 错误码
     */
    public static class TEErrorCode {
        /**
         * unknown error
         */
        public static final int TE_UNKNOWN = -1;

        /**
         * SDK was initialized with an empty template json path.
         */
        public static final int TE_TEMPLATE_JSON_PATH_EMPTY = -2;

        /**
         * The effect template does not support Motion (Ace_3d_ext.kff is not found under the effect replacement path).
         */
        public static final int TE_k3D_ENGINE_RESOURCE_NOT_EXISTS = -100;

        /**
         * The effect template does not support GAN-related effects (model files are not found under effect template path).
         */
        public static final int TE_GAN_RESOURCE_NOT_SUPPORT = -200;

        /**
         * A feature that is not supported on this device.
         */
        public static final int TE_DEVICE_NOT_SUPPORT = -300;

        /**
         * Developer called SetTemplate("") to unregister the template.
         */
        public static final int TE_TEMPLATE_JSON_EMPTY = -400;

        /**
         * Developer used PlayUnpack.jar to package offline template and used other versions of play_json to parse.
         */
        public static final int TE_SDK_VERSION_NOT_SUPPORT = -500;

        /**
         * The effect template does not support head replacement function (model files are not found from segmentation.json under effect template path).
         */
        public static final int TE_HEAD_INSET_RESOURCE_NOT_SUPPORT = -600;

        /**
         * When SDK was initialized by C interface teinit, the OpenGL context is not available.
         */
        public static final int TE_OPENGL_NOT_SUPPORT = -700;

        /**
         * Developer enabled JavaScript sdk while JavaScript runtime module failed to be loaded.
         */
        public static final int TE_JAVA_SCRIPT_NOT_SUPPORT = -800;

        /**
         * Developer used effects in interactive components with incomplete android SDK.
         */
        public static final int TE_CUT_COMPONENTS_NOT_SUPPORT = -900;

        /**
         * Developer used matting segmentation motion but model did not exist
         */
        public static final int TE_SEGMENTATION_NOT_SUPPORT = -1000;
        /**
         * Engine codes fall from -1 down to -1805 in hundreds. Values from -1800 to -1805 are
         * sub-codes of one group, where black and white image results alternate.
         */
        public static final int TE_FILAMENT_NOT_SUPPORT = -1100;
        /**
         * OpenGL does not support GL context sharing.
         */
        public static final int TE_SHARE_GLCONTEXT_NOT_SUPPORT = -1200;
        /**
         * When ue4 initializes render error, the specified rendering context is occupied by other render instances.
         */
        public static final int TE_UE4_RENDER_ERROR = -1300;
        /**
         * The json of the set template is not in a compliant format: the picture_sticker and motion nodes do not exist at the root directory.
         */
        public static final int TE_TEMPLATE_JSON_NO_ROOT = -1400;
        /**
         * The effect template does not support effects of BoneEffect type (BoneEffect.json file is not found under the effect replacement path).
         */
        public static final int TE_BONE_NOT_SUPPORT = -1500;
        /**
         * Error information of clip's asset during SetEffect. Error codes are as follows:
         * GF(xxx)_GE(1) :Unable to decode frame.
         * GF(xxx)_GE(2) :Corresponding image template does not support alpha set.
         * GF(xxx)_GE(3) :Cannot find corresponding index in the image template.
         */
        public static final int TE_CLIP_ASSET_LOAD_ERROR = -1600;
        /**
         * license error, developer should make sure to apply a valid license.
         */
        public static final int TE_LICENSE_INVALID = -1700;
        /**
         * Even values in this -18xx group are black-image results and odd values are white-image
         * results. Each pair moves to the next level together, for example -1802 and -1803 for
         * output.
         */
        public static final int TE_BLACK_IMAGE_FOUND = -1800;

        public static final int TE_WHITE_IMAGE_FOUND = -1801;

        public static final int TE_BLACK_IMAGE_FOUND_OUTPUT = -1802;

        public static final int TE_WHITE_IMAGE_FOUND_OUTPUT = -1803;

        public static final int TE_BLACK_IMAGE_FOUND_OUTPUT_ONLY = -1804;

        public static final int TE_WHITE_IMAGE_FOUND_OUTPUT_ONLY = -1805;

        /**
         * 0 is the only success value. Every failure code in this class is negative, so a "result
         * < 0" check catches all of them.
         */
        public static final int TE_SUCCESS = 0x0;


        //定义一些不是特效sdk所产生的错误码，初始化最前的步骤可能会用到
        /**
         *    sdk 未初始化
         */
        public static final int TE_SDK_NOT_INITIALIZED = -10000;
        /**
         *    license 未授权或授权错误
         */
        public static final int TE_INIT_NOT_AUTHORIZED = -10020;
        /**
         *    传入资源文件夹为null，或者资源路径不合法，权限问题
         */
        public static final int TE_INIT_RES_DIR_INVALID = -10025;
        /**
         *    资源文件夹不存在
         */
        public static final int TE_INIT_MODEL_DIR_NOT_EXIST = -10030;

        /**
         * The codes in this block have no Javadoc. Their meaning comes only from the name and from
         * the step gaps of 10.
         */
        public static final int TE_INIT_TEMPLATE_JSON_NOT_EXIST = -10040;
        public static final int TE_INIT_FACE_MODEL_NOT_EXIST = -10050;

        /**
         *    资源文件夹找不到必须的文件
         */
        public static final int TE_INIT_MODEL_FILES_INCOMPLETE = -10060;
        /**
         * This code and -10080 both concern the empty template. The 10-step gaps leave room for
         * new codes between them.
         */
        public static final int TE_INIT_LOAD_EMPTY_TEMPLATE_FAILED = -10070;

        /**
         *    空模板的asset资源初始化失败
         */
        public static final int TE_INIT_EMPTY_TEMPLATE_ASSET_ERROR = -10080;
        /**
         * -10010 is declared after this line. The declaration order does not follow numeric order,
         * so do not infer a sequence from where a code appears in the source.
         */
        public static final int TE_INIT_MAKE_ENGINE_FAILED = -10090;

        /**
         *    so文件加载失败
         */
        public static final int TE_INIT_SO_LIBRARY_LOAD_FAILED = -10010;

        /**
         *    初始化异常
         */
        public static final int TE_INIT_EXCEPTION = -10100;
        /**
         * The init and lifecycle codes lie between -10000 and -10110. They are defined here rather
         * than coming from the engine's -1 to -1805 range, so new codes must not overlap that
         * range.
         */
        public static final int TE_SDK_DESTROYED = -10110;

        //定义一些不是特效sdk所产生的错误码，纯绿幕背景相关的setEffect产生的错误码
        public static final int TE_BACKGROUND_NO_AUTH = -20000;
        /**
         *    背景文件路径为空
         */
        public static final int TE_BACKGROUND_EMPTY_BG_PATH = -20010;
        /**
         *    背景文件路径不存在
         */
        public static final int TE_BACKGROUND_INVALID_BG_PATH = -20020;
        /**
         *    无效的背景类型，和背景分割类型不对应
         */
        public static final int TE_BACKGROUND_INVALID_BG_TYPE = -20030;
        /**
         *    图片分辨率分辨率太高
         */
        public static final int TE_BACKGROUND_IMAGE_RESOLUTION_EXCEEDS_2160_3840 = -20040;
        /**
         *    图片旋转角度非0度或90度
         */
        public static final int TE_BACKGROUND_IMAGE_ROTATION_ANGLE = -20050;
        /**
         *    图片内存不足
         */
        public static final int TE_BACKGROUND_IMAGE_MEMORY_INSUFFICIENT = -20060;
        /**
         *    图片解码失败
         */
        public static final int TE_BACKGROUND_IMAGE_DECODE_FAILED = -20070;
        /**
         *    视频格式不支持
         */
        public static final int TE_BACKGROUND_VIDEO_FORMAT_NOT_SUPPORTED = -20080;
        /**
         *    视频时长超过200秒
         */
        public static final int TE_BACKGROUND_VIDEO_OVER_200_SECONDS = -20090;
        /**
         *    视频解析异常
         */
        public static final int TE_BACKGROUND_VIDEO_PARSE_EXCEPTION = -20100;

        /**
         * This code closes the background block. The next block starts at -30000, so background
         * codes have room only down to -29990.
         */
        public static final int TE_BACKGROUND_BASIC_SEG_TYPE_INVALID = -20110;


        /**
         * The -30000 block covers setEffect argument checks and the -40000 block covers processing
         * and asset updates. Both step by 10.
         */
        public static final int TE_SET_EFFECT_EMPTY_NAME = -30000;
        public static final int TE_SET_EFFECT_LIGHT_MAKEUP_JSON_NOT_EXIST = -30010;
        public static final int TE_SET_EFFECT_LIGHT_MAKEUP_JSON_EMPTY = -30020;
        public static final int TE_SET_EFFECT_GAN_BEAUTY_NOT_SUPPORTED = -30030;
        public static final int TE_SET_EFFECT_TEMPLATE_JSON_NOT_EXIST = -30040;
        public static final int TE_SET_EFFECT_INVALID_SEG_TYPE = -30050;
        public static final int TE_SET_EFFECT_INVALID_SEG_BG_TYPE = -30060;
        public static final int TE_SET_EFFECT_INVALID_SEG_BG_PATH = -30070;

        /**
         * This is the first code in the processing block. Later codes in the block go down to
         * -40100.
         */
        public static final int TE_PROCESS_INVALID_TEXTURE_SIZE = -40000;

        /**
         *    根据路径加载资源失败
         */
        public static final int TE_LOAD_ASSET_BY_PATH_FAILED = -40010;

        /**
         *    UpdateAssets时出现load error
         */
        public static final int TE_LOAD_ASSET_ERROR_FOUND = -40020;
        /**
         *    UpdateAssets更新失败
         */
        public static final int TE_UPDATE_ASSET_FAILED = -40030;
        /**
         *    UpdateAssets中的UpdateAssetList为空
         */
        public static final int TE_UPDATE_ASSET_IGNORE = -40040;
        /**
         *    GetContext返回nil
         */
        public static final int TE_MERGE_ASSET_CONTEXT_ERROR = -40050;
        /**
         *    合并素材AddFile失败
         */
        public static final int TE_MERGE_ASSET_ADD_FAIL = -40060;
        /**
         *    合并素材ExportAll失败
         */
        public static final int TE_MERGE_ASSET_EXPORT_FAIL = -40070;

        /**
         *    setEffect后，录制保存前，相机配置为空
         */
        public static final int TE_RENDER_CAMERA_CONFIG_NULL = -40080;

        /**
         *    未设置输出参数，调用VideoCapture或者VideoCaptureExt时造成的这个错误
         */
        public static final int TE_RENDER_RENDER_VIDEO_OUTPUT_NULL = -40090;
        /**
         *    render bitmap input is null
         */
        public static final int TE_INPUT_BITMAP_NULL = -40100;
    }
    /**
     * These positive codes from 5000 to 5005 are the older form of the TE_BACKGROUND_* codes. A
     * result check that handles only one set does not recognise values from the other.
     */
    @Deprecated
    public static class XMagicError {
        /**
         * The XMagicError values do not match the corresponding TEErrorCode values. Map between
         * the two sets by name, never by number.
         */
        public static final int BACKGROUND_IMAGE_RESOLUTION_EXCEEDS_2160_3840 = 5000;
        public static final int BACKGROUND_IMAGE_MEMORY_INSUFFICIENT = 5001;
        public static final int BACKGROUND_VIDEO_PARSE_FAILED = 5002;
        public static final int BACKGROUND_VIDEO_OVER_200_SECONDS = 5003;
        public static final int BACKGROUND_VIDEO_FORMAT_NOT_SUPPORTED = 5004;
        public static final int BACKGROUND_IMAGE_ROTATION_ANGLE = 5005;
    }

    /**
     * 设备评级
     */
    public enum DeviceLevel {
        /**
         * Levels run from 1 to 5 and rise with device capability. Ordinal values run from 0 to 4,
         * so use getValue() when a number is sent out, not ordinal().
         */
        DEVICE_LEVEL_VERY_LOW(1),       // 很低端
        DEVICE_LEVEL_LOW(2),            // 低端
        DEVICE_LEVEL_MIDDLE(3),         // 中端
        DEVICE_LEVEL_MIDDLE_HIGH(4),    // 中高端
        DEVICE_LEVEL_HIGH(5)            // 高端
        ;

        /**
         * This field holds the external number for the level. Reordering the constants leaves it
         * unchanged, but ordinal() would change.
         */
        private final int value;
        /**
         * Enum constructors are always private, whether or not the keyword is written.
         */
        private DeviceLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * These event keys are full string identifiers. The first one is a long dotted path and the
     * second a short one, so both must be passed exactly as written.
     */
    public interface CustomEventKey {
        /**
         * For avatar, enables the idle expression animation.
         */
        String ENABLE_AVATAR_IDLE_EXPRESSION = "event.script.lightsdk.CustomEvent.EnableAvatarIdleExpression";

        /**
         * Click-screen action event.
         */
        String ACTION_CLICK_SCREEN = "action.click.screen";
    }

    /**
     * NORMAL is 0 and PRO is 1, so value and ordinal happen to match. Use getValue() anyway so
     * that reordering or inserting constants does not change what is sent.
     */
    public enum EffectMode {
        NORMAL(0),  // 普通超级特效模式
        PRO(1),     // 专业超级特效模式
        ;

        /**
         * This field holds the numeric mode passed to other code. It is fixed per constant and
         * cannot be changed after construction.
         */
        private final int value;

        private EffectMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
