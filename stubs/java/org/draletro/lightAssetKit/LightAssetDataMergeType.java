// Stand-in for the rendering engine's asset merge positions.
package org.draletro.lightAssetKit;

public enum LightAssetDataMergeType { Front, Back }
