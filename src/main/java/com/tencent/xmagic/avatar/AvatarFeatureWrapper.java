/*
 * Groups feature items under one category; loadFeatureMap keys by it.
 */
package com.tencent.xmagic.avatar;

import java.util.List;

public class AvatarFeatureWrapper {

    public String category;

    public List<AvatarFeature> items;

}
