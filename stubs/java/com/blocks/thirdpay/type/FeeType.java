// Stand-in for the UU pay SDK's fee types.
package com.blocks.thirdpay.type;

public final class FeeType {
    public static final int FEE_TYPE_REGEDIT = 1;
}
