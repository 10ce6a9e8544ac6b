/*
 * One shared holder for promotion texts and a few numeric game values, reached through
 * getInstance. Nothing here fills it. Callers set the values and read them back, and every caller
 * sees the same object. Until a setter runs, the string fields read as null and the numeric fields
 * as 0, so readers must handle those defaults.
 */
package com.dalsavia.games.jellies.cmsdata;

public class CmsData {

    private String promoTitle;
    private String promoInfo;
    private String ctaText;
    private String ctaAction;
    private String promoLocation;
    /**
     * The single shared instance; it lives as long as the class stays loaded.
     */
    private static CmsData cmsData;
    private int SugarPerPremium;
    private double CoinFactorHealth;
    private double CoinFactorSugar;
    private String ExternalPath;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private CmsData() {

    }

    /**
     * The first call creates the instance and every later call returns it. Synchronizing stops two
     * threads calling at once from each creating one.
     */
    public static synchronized CmsData getInstance() {
        if (cmsData == null) {
            cmsData = new CmsData();
        }
        return cmsData;

    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    public String getPromoInfo() {
        return promoInfo;
    }

    public void setPromoInfo(String promoInfo) {
        this.promoInfo = promoInfo;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getCtaAction() {
        return ctaAction;
    }

    public void setCtaAction(String ctaAction) {
        this.ctaAction = ctaAction;
    }

    public String getPromoLocation() {
        return promoLocation;
    }

    public void setPromoLocation(String promoLocation) {
        this.promoLocation = promoLocation;
    }

    public int getSugarPerPremium() {
        return SugarPerPremium;
    }

    /**
     * Changes the value seen by every holder of the shared instance.
     */
    public void setSugarPerPremium(int sugarPerPremium) {
        SugarPerPremium = sugarPerPremium;

    }

    public double getCoinFactorHealth() {
        return CoinFactorHealth;
    }

    public void setCoinFactorHealth(double coinFactorHealth) {
        CoinFactorHealth = coinFactorHealth;
    }

    public double getCoinFactorSugar() {
        return CoinFactorSugar;
    }

    public void setCoinFactorSugar(double coinFactorSugar) {
        CoinFactorSugar = coinFactorSugar;
    }

    public String getExternalPath() {
        return ExternalPath;
    }

    public void setExternalPath(String externalPath) {
        ExternalPath = externalPath;
    }
}
