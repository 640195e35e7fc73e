/*
 * Routes permission results for MyVetcActivity by request code: code 999 calls
 * requestSdcardSuccess when granted and requestSdcardFailed when denied. Any other code falls to
 * the default branch and does nothing.
 */
package com.dratato.daldanix.Fragment.My;

import com.zhy.m.permission.PermissionProxy;

public class MyVetcActivity$$PermissionProxy implements PermissionProxy<MyVetcActivity>{

    @Override
    public void grant(MyVetcActivity source, int requestCode) {
        switch (requestCode) {

            case 999:
                source.requestSdcardSuccess();
                break;

            default: break;
        }
    }

    @Override
    public void denied(MyVetcActivity source, int requestCode) {
        switch (requestCode) {

            case 999:
                source.requestSdcardFailed();
                break;

            default: break;
        }
    }
}
