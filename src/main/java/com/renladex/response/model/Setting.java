/*
 * Holds six boolean flags, one per event named by its field, each with a plain getter and setter.
 * Every flag defaults to false until it is set, and the class is Serializable, so it can be passed
 * in Bundles or Intent extras.
 */
package com.renladex.response.model;

import java.io.Serializable;

public class Setting implements Serializable {
    /**
     * The six flags are independent: setting one never changes another.
     */
    private boolean someoneFollowMe,friendDownloadApp,friendInstallsApp,someoneLikePost;
    private boolean someoneCommentOnPost,someoneCommentOnCommentedPost;

    public boolean isSomeoneFollowMe() {
        return someoneFollowMe;
    }

    public void setSomeoneFollowMe(boolean someoneFollowMe) {
        this.someoneFollowMe = someoneFollowMe;
    }

    public boolean isFriendDownloadApp() {
        return friendDownloadApp;
    }

    public void setFriendDownloadApp(boolean friendDownloadApp) {
        this.friendDownloadApp = friendDownloadApp;
    }

    public boolean isFriendInstallsApp() {
        return friendInstallsApp;
    }

    public void setFriendInstallsApp(boolean friendInstallsApp) {
        this.friendInstallsApp = friendInstallsApp;
    }

    public boolean isSomeoneLikePost() {
        return someoneLikePost;
    }

    public void setSomeoneLikePost(boolean someoneLikePost) {
        this.someoneLikePost = someoneLikePost;
    }

    public boolean isSomeoneCommentOnPost() {
        return someoneCommentOnPost;
    }

    public void setSomeoneCommentOnPost(boolean someoneCommentOnPost) {
        this.someoneCommentOnPost = someoneCommentOnPost;
    }

    /**
     * The getters use the "is" prefix, the usual bean naming for boolean properties.
     */
    public boolean isSomeoneCommentOnCommentedPost() {
        return someoneCommentOnCommentedPost;
    }

    public void setSomeoneCommentOnCommentedPost(boolean someoneCommentOnCommentedPost) {
        this.someoneCommentOnCommentedPost = someoneCommentOnCommentedPost;
    }
}
