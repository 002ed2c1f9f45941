package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for Aliyun's phone-number auth SDK (a sign-in service, not served): the look of the
 * one-click login page. This stand-in draws no page, so the settings are taken and not kept.
 */
public class AuthUIConfig {

    /**
     * Every setter ignores its argument and returns the same builder, so null texts or drawables,
     * negative sizes or an empty array pass without error; the real SDK applies these settings to
     * the login page it draws.
     */
    public static class Builder {
        public Builder setStatusBarHidden(boolean v0) {
            return this;
        }

        public Builder setStatusBarColor(int v0) {
            return this;
        }

        public Builder setLightColor(boolean v0) {
            return this;
        }

        public Builder setStatusBarUIFlag(int v0) {
            return this;
        }

        public Builder setNavHidden(boolean v0) {
            return this;
        }

        public Builder setLogoHidden(boolean v0) {
            return this;
        }

        public Builder setSloganText(String v0) {
            return this;
        }

        public Builder setLogBtnText(String v0) {
            return this;
        }

        public Builder setLogBtnTextColor(int v0) {
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable v0) {
            return this;
        }

        public Builder setLogBtnToastHidden(boolean v0) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean v0) {
            return this;
        }

        public Builder setSwitchAccText(String v0) {
            return this;
        }

        public Builder setPrivacyBefore(String v0) {
            return this;
        }

        public Builder setAppPrivacyOne(String v0, String v1) {
            return this;
        }

        public Builder setAppPrivacyTwo(String v0, String v1) {
            return this;
        }

        public Builder setAppPrivacyColor(int v0, int v1) {
            return this;
        }

        public Builder setPrivacyConectTexts(String[] v0) {
            return this;
        }

        public Builder setPrivacyOperatorIndex(int v0) {
            return this;
        }

        public Builder protocolNameUseUnderLine(boolean v0) {
            return this;
        }

        public Builder setPrivacyState(boolean v0) {
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable v0) {
            return this;
        }

        public Builder setUncheckedImgDrawable(Drawable v0) {
            return this;
        }

        public Builder setWebViewStatusBarColor(int v0) {
            return this;
        }

        public Builder setWebNavColor(int v0) {
            return this;
        }

        public Builder setWebNavReturnImgDrawable(Drawable v0) {
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean v0) {
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean v0) {
            return this;
        }

        public Builder setPrivacyAlertMaskIsNeedShow(boolean v0) {
            return this;
        }

        public Builder setPrivacyAlertAlignment(int v0) {
            return this;
        }

        public Builder setPrivacyAlertBackgroundColor(int v0) {
            return this;
        }

        public Builder setPrivacyAlertWidth(int v0) {
            return this;
        }

        public Builder setPrivacyAlertHeight(int v0) {
            return this;
        }

        public Builder setPrivacyAlertBefore(String v0) {
            return this;
        }

        public Builder setPrivacyAlertCornerRadiusArray(int[] v0) {
            return this;
        }

        public Builder setPrivacyAlertContentColor(int v0) {
            return this;
        }

        public Builder setPrivacyAlertContentBaseColor(int v0) {
            return this;
        }

        public Builder setPrivacyAlertContentAlignment(int v0) {
            return this;
        }

        public Builder setPrivacyAlertCloseBtnShow(boolean v0) {
            return this;
        }

        public Builder setPrivacyAlertCloseImagDrawable(Drawable v0) {
            return this;
        }

        public Builder setPrivacyAlertCloseImgWidth(int v0) {
            return this;
        }

        public Builder setPrivacyAlertCloseImgHeight(int v0) {
            return this;
        }

        public Builder privacyAlertProtocolNameUseUnderLine(boolean v0) {
            return this;
        }

        public Builder setTapPrivacyAlertMaskCloseAlert(boolean v0) {
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int v0) {
            return this;
        }

        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable v0) {
            return this;
        }

        public Builder setPrivacyAlertBtnWidth(int v0) {
            return this;
        }

        /**
         * Each call gives a new config that holds no settings, so configs built from different
         * settings behave the same here.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
