/*
 * String keys that name avatar customization categories. AvatarLoader uses each folder name under
 * custom_configs/resources as the category key, so these values only match loaded data when the
 * folders use exactly these lowercase snake_case names. markSelectedAvatars also looks up the full
 * map by an entry's category, which ties saved selections to the same strings. The constants are
 * grouped by purpose: face and body attributes, values described as lerp values, makeup, and items
 * that the existing notes mark as outfit categories. Of these, the shown code refers directly only
 * to HAIR_COLOR.
 */
package com.tencent.xmagic.avatar;

/**
 * Holds only compile-time String constants and has no instance state.
 */
public class AvatarCategory {

    /**
     * 背景
     */
    public static final String BACKGROUND_PLANE = "background_plane";

    /*
    * 发型
    * */
    public static final String HAIR_STYLE = "hair_style";

    //发色
    public static final String HAIR_COLOR = "hair_color";

    /**
     * 肤色
     */
    public static final String SKIN_COLOR = "skin_color";

   //脸型
   public static final String FACE_TYPE = "face_type";

   //脸型lerp值
   public static final String FACE_SHAPE_VALUE = "face_shape_value";

   /**
    * 妆容
    */
   public static final String FACE_MAKEUP = "face_makeup";

   /*
   * 眉型
   * */
   public static final String EYEBROW_STYLE = "eyebrow_style";

   //眉色
   public static final String EYEBROW_COLOR = "eyebrow_color";

   //眉型lerp值
   public static final String EYEBROW_SHAPE_VALUE = "eyebrow_shape_value";

   //眼影
   public static final String EYES_MAKEUP = "eyes_makeup";


   //眼珠
   public static final String EYEBALL_STYLE = "eyeball_style";

   //眼型lerp值
   public static final String EYES_SHAPE_VALUE = "eyes_shape_value";

   //鼻型lerp值
   public static final String NOSE_SHAPE_VALUE = "nose_shape_value";

   //嘴型lerp值
   public static final String MOUTH_SHAPE_VALUE = "mouth_shape_value";

   //口红
   public static final String LIP_MAKEUP = "lip_makeup";

   //胡子
   public static final String BEARD_MAKEUP = "beard_makeup";

   /*
   * 耳机，穿搭分类
   * */
   public static final String EARPHONE = "earphone";

   //耳环，穿搭分类
   public static final String EARRING = "earring";

   //眼镜，穿搭分类
   public static final String GLASS = "glass";

   //帽子，穿搭分类
   public static final String HAT = "hat";

   //上衣，穿搭分类
   public static final String DRESS_TOP = "dress_top";

   //下衣，穿搭分类
   public static final String DRESS_BOTTOM = "dress_bottom";

   //套装，穿搭分类
   public static final String DRESS_SUIT = "dress_suit";

   //鞋子，穿搭分类
   public static final String SHOES = "shoes";

   //颈部颜色，穿搭分类
   public static final String NECK_COLOR = "neck_color";

   //眼镜镜片，穿搭分类
   public static final String LENS = "lens";

   //假睫毛，穿搭分类
   public static final String EYELASHES_STYLE = "eyelashes_style";

   //手表，穿搭分类
   public static final String WATCH = "watch";

   //项链，穿搭分类
   public static final String NECKLACE = "necklace";

   //身体颜色，穿搭分类
   public static final String BODY_COLOR = "body_color";

   //袜子，穿搭分类
   public static final String SOCKS = "socks";

   //动画
    public static final String ANIMATION = "animation";
}
