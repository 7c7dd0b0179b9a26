/*
 * Holds one previewed image's origin URL, doodle and file paths, label text and label models, plus
 * a flag for whether doodling is allowed. Getters and setters give plain field access. Parcelable
 * support carries only originUrl: writeToParcel, the Parcel constructor and readFromParcel each
 * handle that single string, so every other field comes back at its initializer value on the
 * receiving side.
 */
package com.lorsato.widget.imagepreview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 图片数据类
 */

public class ImageInfo implements Parcelable {

    private String originUrl;
    private String doodlePath;
    private String filePath;

    /**
     * Boxed and true by default; after setDoodleAble(null) the getter returns null, which throws
     * if a caller unboxes it.
     */
    private Boolean doodleAble = true;
    private String imageLabel = "";
    private List<MaxImageLabelModel> labelModel;

    public List<MaxImageLabelModel> getLabelModel() {
        return labelModel;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDoodlePath() {
        return doodlePath;
    }

    public void setDoodlePath(String doodlePath) {
        this.doodlePath = doodlePath;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public Boolean getDoodleAble() {
        return doodleAble;
    }

    public void setDoodleAble(Boolean doodleAble) {
        this.doodleAble = doodleAble;
    }

    public void setImageLabel(String imageLabel) {
        this.imageLabel = imageLabel;
    }

    public String getImageLabel() {
        return imageLabel;
    }

    public void setLabelModel(List<MaxImageLabelModel> labelModel) {
        this.labelModel = labelModel;
    }

    public ImageInfo() {

    }

    @Override
    public String toString() {
        // Prints only originUrl and imageLabel; the paths and label models are left out.
        return "ImageInfo{" +
                "originUrl='" + originUrl + '\'' +
                ", imageLabel=" + imageLabel +
                '}';
    }

    /*-------------------------
            Parcelable
      -------------------------*/
    protected ImageInfo(Parcel in) {
        // Field initializers run before this line, so an unparceled copy has doodleAble true
        // again.
        originUrl = in.readString();
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel source) {
        // Must read fields in the same order writeToParcel wrote them, which here is one string.
        originUrl = source.readString();
    }
}
