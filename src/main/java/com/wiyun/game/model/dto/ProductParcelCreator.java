/*
 * Lets Android rebuild ProductItem objects from a Parcel through its Parcel constructor, and
 * allocate typed arrays of them.
 */
package com.wiyun.game.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

class ProductParcelCreator implements Parcelable.Creator<ProductItem> {
    @Override
    public ProductItem createFromParcel(Parcel source) {
        return new ProductItem(source);
    }

    @Override
    public ProductItem[] newArray(int size) {
        return new ProductItem[size];
    }
}
