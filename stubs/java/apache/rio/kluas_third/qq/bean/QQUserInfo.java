// Stand-in for QQ sign-in: the QQ user profile.
package apache.rio.kluas_third.qq.bean;

import java.io.Serializable;

public class QQUserInfo implements Serializable {
    private String nickname;
    private String figureurl_qq_2;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    public void setFigureurl_qq_2(String figureurl_qq_2) {
        this.figureurl_qq_2 = figureurl_qq_2;
    }
}
