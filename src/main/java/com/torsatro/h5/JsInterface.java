/*
 * Splits into calls forwarded to the channel, requests to load a pay page or reload the game,
 * attribution events with string or numeric arguments, and three getters whose String or int
 * results go back to the page.
 */
package com.torsatro.h5;

/**
 * 游戏页通过 h5AndroidJS 调用的方法
 */
public interface JsInterface {
    void channelInit();

    void channelLogin();

    void channelLogout();

    String getExtInfo();

    void loadPayUrl(String url);

    void reloadGamePage();

    void channelReportRoleInfo(String roleInfo);

    String getChannelPrivacy();

    void channelPayment(String json);

    void onPaymentResult(String result);

    void onRegisterSuccess(String username);

    void onEventCreateGameRole(String name);

    void onEventUpdateLevel(String grade);

    void onEventPurchase(int orderMoney, String orderNumber, String token);

    int getAgreementSwitchState();
}
