/*
 * Each constant carries the bean name under which its transaction manager is looked up, and
 * getBeanName hands that name back. The constant name is what valueOf matches, while the stored
 * string is the lookup key, so renaming a constant does not change which bean is found.
 */
package com.linkedin.spring.testhelpers;

/**
 * Enumeration of the platform transaction managers
 * and their bean names.
 */
public enum TxMgr
{
    /**
     * Most bean names are the constant name plus "TxMgr", but not all of them, so always use
     * getBeanName rather than building the name from name().
     */
    appreg("appregTxMgr"),
    leo("leoTxMgr"),
    member2("member2TxMgr"),
    leocs("leocsTxMgr"),
    memberMBox("memberMBoxTxMgr"),
    corpMBox("corpMBoxTxMgr"),
    guestMBox("guestMBoxTxMgr"),
    captcha("captchaTxMgr"),
    media("mediaTxMgr"),
    realm("realmTxMgr"),
    chameleon("chameleonTxMgr"),
    /**
     * The bean name here does not follow the constant name: nus maps to "nfeedTxMgr".
     */
    nus("nfeedTxMgr"),
    gals("galsTxMgr"),
    geo("geoTxMgr"),
    campaigns("campaignsTxMgr"),
    cap("capTxMgr"),
    fcctrack("fcctrackTxMgr"),
    news("newsTxMgr"),
    anet("anetTxMgr"),
    forum("forumTxMgr"),
    jobs("jobsTxMgr"),
    oms("omsTxMgr"),
    sam("samTxMgr"),
    sas("sasTxMgr"),
    sdr("sdrTxMgr"),
    ptagent("ptagentTxMgr"),
    memrep("memrepTxMgr"),
    /**
     * miniprof maps to "miniProfileTxMgr", not "miniprofTxMgr".
     */
    miniprof("miniProfileTxMgr"),
    compy("compyTxMgr"),
    scout("scoutTxMgr"),
    cspStats("cspStatsTxMgr"),
    cspa("cspaTxMgr"),
    leads("leadsTxMgr"),
    sales("salesTxMgr"),
    /**
     * dataPlatform maps to the shortened "dpTxMgr".
     */
    dataPlatform("dpTxMgr"),
    presence("presenceTxMgr"),
    connections("connectionsTxMgr"),
    following("followingTxMgr"),
    subscriptions("subscriptionsTxMgr"),
    eos("eosTxMgr"),
    dto("dtoTxMgr"),
    invitations("invitationsTxMgr"),
    tether("tetherTxMgr"),
    project("projectTxMgr"),
    activemq("activemqTxMgr"),
    fuse("fuseTxMgr"),
    commrq("commrqTxMgr"),
    msgBody("msgBodyTxMgr"),
    pprofile("pprofileTxMgr"),
    pprofileRep("pprofileRepTxMgr"),
    bizfollow("bizfollowTxMgr"),
    location("locationTxMgr"),
    profile("profileTxMgr"),
    mbrpic("mbrpicTxMgr"),
    auth("authTxMgr"),
    mbrrec("mbrrecTxMgr");
    
    private final String _beanName;
    
    /**
     * Enum constructors are implicitly private, so the set of bean names is fixed to the constants
     * listed above.
     */
    TxMgr(String beanName)
    {
        _beanName = beanName;
    }
    
    /**
     * Returns the bean name for this transaction manager.
     * 
     * @return the bean name for this transaction manager
     */
    public String getBeanName()
    {
        return _beanName;
    }
}
