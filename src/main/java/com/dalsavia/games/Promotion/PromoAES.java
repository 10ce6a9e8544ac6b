package com.dalsavia.games.Promotion;

import com.dalsavia.games.coupons.CouponsAES;

/**
 * Wire encryption of the promotion fields, shared with the game's server: the same as the
 * coupons' fields.
 */
public class PromoAES extends CouponsAES {
}
