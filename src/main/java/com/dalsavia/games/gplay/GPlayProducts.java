package com.dalsavia.games.gplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The game's in-app products. The constant's name is the key the game uses; toString() is the
 * product id in the Play store, which takes lower-case ids only.
 */
public enum GPlayProducts {
	SKU_MAN_001,
	SKU_MAN_002,
	SKU_MAN_003,
	SKU_MAN_004,
	SKU_MAN_005,
	SKU_MAN_006,
	SKU_MAN_007,
	SKU_MAN_008,
	SKU_MAN_009,
	SKU_MAN_0010,
	SKU_MAN_0011,
	SKU_MAN_0012,
	SKU_MAN_0013,
	SKU_MAN_0014,
	SKU_MAN_0015,
	SKU_MAN_0016,
	SKU_MAN_0017,
	SKU_MAN_0018,
	SKU_MAN_0019,
	SKU_MAN_0020,
	SKU_MAN_0021,
	SKU_MAN_0022,
	SKU_MAN_0023,
	SKU_MAN_0024,
	SKU_MAN_0025,
	SKU_MAN_0026,
	SKU_MAN_0027,
	SKU_MAN_0028,
	SKU_MAN_0029,
	SKU_MAN_0030,
	SKU_MAN_0031,
	SKU_MAN_0032,
	SKU_MAN_0033,
	SKU_MAN_0034,
	SKU_MAN_0035,
	SKU_MAN_0036,
	SKU_MAN_0037,
	SKU_MAN_0038,
	SKU_MAN_0039,
	SKU_MAN_0040,
	SKU_MAN_0041,
	SKU_MAN_0042,
	SKU_MAN_0043,
	SKU_MAN_0044,
	SKU_MAN_0045,
	SKU_MAN_0046,
	SKU_MAN_0047,
	SKU_MAN_0048,
	SKU_MAN_0049,
	SKU_MAN_0050,
	SKU_MAN_0051,
	SKU_MAN_0052,
	SKU_MAN_0053,
	SKU_MAN_0054,
	SKU_MAN_0055,
	SKU_MAN_0056,
	SKU_MAN_0057,
	SKU_MAN_0058,
	SKU_MAN_0059,
	SKU_MAN_0060,
	SKU_MAN_0061,
	SKU_MAN_0062,
	SKU_MAN_0063,
	SKU_MAN_0064,
	SKU_MAN_0065,
	SKU_MAN_0066,
	SKU_MAN_0067,
	SKU_MAN_0068;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}

	/**
	 * The store ids of all products.
	 */
	public static List<String> getAllProducts() {
		List<String> skus = new ArrayList<String>();
		for (GPlayProducts product : values()) {
			skus.add(product.toString());
		}
		return skus;
	}
}
