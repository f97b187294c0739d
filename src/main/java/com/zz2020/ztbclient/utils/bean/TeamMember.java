/*
 * Serializable record of a team member's Nickname, Wx, Rank and Face, all public Strings with
 * plain accessors. TeamAdapter loads Face as the avatar image and treats a Wx of "null" as unset.
 */
package com.zz2020.ztbclient.utils.bean;

import java.io.Serializable;

public class TeamMember implements Serializable{

    public String Nickname;
    public String Wx;
    public String Rank;
    public String Face;

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String Nickname) {
        this.Nickname = Nickname;
    }

    public String getWx() {
        return Wx;
    }

    public void setWx(String Wx) {
        this.Wx = Wx;
    }

    public String getRank() {
        return Rank;
    }

    public void setRank(String Rank) {
        this.Rank = Rank;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String Face) {
        this.Face = Face;
    }
}
