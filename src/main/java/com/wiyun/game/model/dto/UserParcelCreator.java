/*
 * Lets Android rebuild SocialUser objects from a Parcel through its Parcel constructor, and
 * allocate typed arrays of them.
 */
package com.wiyun.game.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

class UserParcelCreator implements Parcelable.Creator<SocialUser> {
    @Override
    public SocialUser createFromParcel(Parcel source) {
        return new SocialUser(source);
    }

    @Override
    public SocialUser[] newArray(int size) {
        return new SocialUser[size];
    }
}
