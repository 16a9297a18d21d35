/*
 * Region and partition number; the no-argument form gives (0, 0).
 */
package com.landicorp.pinpad;

/**
 * 密钥分区标识：区域id与分区号。
 */
public class KapId {
	public int mRegionId;
	public int mKapNum;

	public KapId() {
	}

	public KapId(int regionId, int kapNum) {
		mRegionId = regionId;
		mKapNum = kapNum;
	}
}
