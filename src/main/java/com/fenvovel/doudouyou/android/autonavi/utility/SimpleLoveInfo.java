/*
 * Holds a profile made of four text answers, each paired with a voice field, plus one shared
 * voiceLength. The eight strings start empty and voiceLength starts at 0. The accessors store and
 * return values directly, so a null passed to a setter comes back as null. Each text field and its
 * voice partner are independent, so setting one leaves the other unchanged.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class SimpleLoveInfo implements IUtility {
    /**
     * voiceLength is a single long for the whole object, not one per voice field. Nothing here
     * ties it to which voice strings are filled.
     */
    private long voiceLength = 0;
    /**
     * The fields come in pairs: lifeHistory with lifeHistoryVoice, emotionalHistory with
     * emotionalHistoryVoice, declaration with declarationVoice, and idealMate with idealMateVoice.
     */
    private String lifeHistory = "";
    private String lifeHistoryVoice = "";
    private String emotionalHistory = "";
    private String emotionalHistoryVoice = "";
    private String declaration = "";
    private String declarationVoice = "";
    private String idealMate = "";
    private String idealMateVoice = "";

    public void setLifeHistory(String lifeHistory) {
        this.lifeHistory = lifeHistory;
    }

    public String getLifeHistory() {
        return lifeHistory;
    }

    public void setEmotionalHistory(String emotionalHistory) {
        this.emotionalHistory = emotionalHistory;
    }

    public String getEmotionalHistory() {
        return emotionalHistory;
    }

    public void setDeclaration(String declaration) {
        this.declaration = declaration;
    }

    public String getDeclaration() {
        return declaration;
    }

    public String getIdealMate() {
        return idealMate;
    }

    public void setIdealMate(String idealMate) {
        this.idealMate = idealMate;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getLifeHistoryVoice() {
        return lifeHistoryVoice;
    }

    public void setLifeHistoryVoice(String lifeHistoryVoice) {
        this.lifeHistoryVoice = lifeHistoryVoice;
    }

    public String getDeclarationVoice() {
        return declarationVoice;
    }

    public void setDeclarationVoice(String declarationVoice) {
        this.declarationVoice = declarationVoice;
    }

    public String getIdealMateVoice() {
        return idealMateVoice;
    }

    public void setIdealMateVoice(String idealMateVoice) {
        this.idealMateVoice = idealMateVoice;
    }

    public String getEmotionalHistoryVoice() {
        return emotionalHistoryVoice;
    }

    public void setEmotionalHistoryVoice(String emotionalHistoryVoice) {
        this.emotionalHistoryVoice = emotionalHistoryVoice;
    }

}
