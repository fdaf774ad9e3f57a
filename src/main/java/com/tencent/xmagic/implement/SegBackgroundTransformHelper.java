package com.tencent.xmagic.implement;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.draletro.lightAssetKit.ComponentBase;
import org.draletro.lightAssetKit.components.Quat;
import org.draletro.lightAssetKit.components.ScreenTransform;
import org.draletro.utils.LightLogUtil;

/**
 * 背景分割翻转/旋转的解析与参数构建工具。
 * <ul>
 *   <li>翻转：parseTransformParams 将三个外部字符串参数（水平/垂直翻转、Z 轴旋转）解析为合并后的 Map；</li>
 *   <li>旋转：构建 ScreenTransform 组件 JSON，用于背景内容的旋转变换。</li>
 * </ul>
 */
public class SegBackgroundTransformHelper {

	private static final String TAG = "SegBackgroundTransformHelper";

	// ==================== 外部参数解析 ====================

	/**
	 * 解析外部传入的翻转与旋转参数（字符串格式），返回合并后的 Map（含 entity.component.json 与 entity.component.dirty 键）。
	 *
	 * @param flipHorizontalStr 是否水平翻转，如 "true"/"false"，可为 null 或空
	 * @param flipVerticalStr   是否垂直翻转，如 "true"/"false"，可为 null 或空
	 * @param rotationZStr      Z 轴旋转角度（度），如 "0"、"90"、"180"，可为 null 或空
	 * @return 合并后的 Map，错误时返回 null
	 */
	public static Map<String, String> parseTransformParams(String flipHorizontalStr, String flipVerticalStr, String rotationZStr) {

		// 解析翻转参数
		boolean isXFlip = false;
		boolean isYFlip = false;
		int rotationZ = 0;

		if (!TextUtils.isEmpty(flipHorizontalStr)) {
			try {
				// Boolean.parseBoolean does not throw. Any text other than "true" (ignoring case)
				// yields false.
				isXFlip = Boolean.parseBoolean(flipHorizontalStr);
			} catch (Exception e) {
				LightLogUtil.e(TAG, "parse flipHorizontal failed, value=" + flipHorizontalStr + ", error=" + e.getMessage());
				return null;
			}
		}
		if (!TextUtils.isEmpty(flipVerticalStr)) {
			try {
				isYFlip = Boolean.parseBoolean(flipVerticalStr);
			} catch (Exception e) {
				LightLogUtil.e(TAG, "parse flipVertical failed, value=" + flipVerticalStr + ", error=" + e.getMessage());
				return null;
			}
		}

		// 解析旋转参数
		if (!TextUtils.isEmpty(rotationZStr)) {
			try {
				// A non-integer rotation such as "90.5" makes the whole call return null.
				rotationZ = Integer.parseInt(rotationZStr);
			} catch (Exception e) {
				LightLogUtil.e(TAG, "parse rotationZ failed, value=" + rotationZStr + ", error=" + e.getMessage());
				return null;
			}
		}
		return buildFlipRotationMap(isXFlip, isYFlip, rotationZ);
	}

	/**
	 * 构建翻转+旋转的参数 Map。
	 *
	 * @param isXFlip   是否水平翻转
	 * @param isYFlip   是否垂直翻转
	 * @param rotationZ Z 轴旋转角度（度）
	 * @return 合并后的 Map
	 */
	public static Map<String, String> buildFlipRotationMap(boolean isXFlip, boolean isYFlip, int rotationZ) {
		// A flip is expressed as a 180° rotation. The horizontal flip becomes rotation about Y and
		// the vertical flip becomes rotation about X, hence the swapped arguments below.
		int xDegrees = isXFlip ? 180 : 0;
		int yDegrees = isYFlip ? 180 : 0;
		// The caller's rotation direction is negated, for example 90 becomes -90.
		int zDegrees = rotationZ * -1;
		return buildRotationMap(yDegrees, xDegrees, zDegrees);
	}

	// ==================== 旋转矩阵构建 ====================

	/**
	 * 构建 ScreenTransform rotation 的 Map 参数。
	 *
	 * @param xDegrees X 轴旋转角度（度）
	 * @param yDegrees Y 轴旋转角度（度）
	 * @param zDegrees Z 轴旋转角度（度）
	 * @return 包含 ScreenTransform 组件 JSON 的 Map
	 */
	private static Map<String, String> buildRotationMap(int xDegrees, int yDegrees, int zDegrees) {
		JSONArray componentArray = new JSONArray();

		ScreenTransform screenTransform = new ScreenTransform();
		ComponentBase component = screenTransform;
		screenTransform.setRotation(degreesToQuat(xDegrees, yDegrees, zDegrees));
		try {
			JSONObject componentJson = new JSONObject();
			componentJson.put("identifier", "xmagic_bg_identifier");
			// If serialising the component fails, the array stays empty but the map is still
			// returned.
			componentJson.put("data", new JSONObject(component.toJson()));
			componentArray.put(componentJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> map = new ArrayMap<>();
		map.put("entity.component.json", componentArray.toString());
		// "1" marks the component as changed so the new JSON is applied.
		map.put("entity.component.dirty", "1");
		return map;
	}

	/**
	 * 将欧拉角（度）转为 ScreenTransform 使用的四元数。
	 *
	 * @param xRotation X 轴角度（度）
	 * @param yRotation Y 轴角度（度）
	 * @param zRotation Z 轴角度（度）
	 * @return ScreenTransform 使用的四元数 Quat
	 */
	public static Quat degreesToQuat(int xRotation, int yRotation, int zRotation) {
		// 57.29578 is degrees per radian, so 180 becomes about 3.14159.
		float pitch = xRotation / 57.29578f;
		float yaw = yRotation / 57.29578f;
		float roll = zRotation / 57.29578f;
		return eulerToQuat(pitch, yaw, roll);
	}

	public static Quat eulerToQuat(float xRotRad, float yRotRad, float zRotRad) {
		float cx = (float)Math.cos(xRotRad * 0.5f);
		float cy = (float)Math.cos(yRotRad * 0.5f);
		float cz = (float)Math.cos(zRotRad * 0.5f);
		float sx = (float)Math.sin(xRotRad * 0.5f);
		float sy = (float)Math.sin(yRotRad * 0.5f);
		float sz = (float)Math.sin(zRotRad * 0.5f);
		// This uses half angles. For example, a rotation of only 180° about Y gives cy≈0 and sy=1,
		// which yields (w,x,y,z) ≈ (0,0,1,0).
		float qw = cy * cx * cz + sx * sy * sz;
		float qx = cy * sx * cz - cx * sy * sz;
		float qy = cx * sy * cz + cy * sx * sz;
		float qz = cx * cy * sz - sx * sy * cz;
		return new Quat(qw, qx, qy, qz);
	}
}
