package com.socdm.d.adgeneration;

/**
 * ADG通知インターフェース.
 */
public abstract class ADGNofityListener{

    /**
     * 通知成功.
     */
    public void onSuccess(){}

    /**
     * 通知失敗.
     * @param message 失敗時メッセージ
     */
    public void onFailed(String message){}
}
