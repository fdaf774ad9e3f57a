// Stand-in for the rendering engine's asset data kinds.
package org.draletro.lightAssetKit;

public enum LightAssetDataType { EntityTree }
