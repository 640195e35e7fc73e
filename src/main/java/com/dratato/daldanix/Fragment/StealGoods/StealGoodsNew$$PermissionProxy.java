/*
 * Routes MPermissions permission results for request code 1111 to StealGoodsNew. A grant calls
 * requestSdcardSuccess, which starts the location lookup, and a denial calls requestSdcardFailed.
 * Any other request code is ignored in both directions.
 */
package com.dratato.daldanix.Fragment.StealGoods;

import com.zhy.m.permission.PermissionProxy;

public class StealGoodsNew$$PermissionProxy implements PermissionProxy<StealGoodsNew> {
    @Override
    public void grant(StealGoodsNew source, int requestCode) {
        switch (requestCode) {
            case 1111:
                source.requestSdcardSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(StealGoodsNew source, int requestCode) {
        switch (requestCode) {
            case 1111:
                source.requestSdcardFailed();
                break;
            default:
                break;
        }
    }
}
