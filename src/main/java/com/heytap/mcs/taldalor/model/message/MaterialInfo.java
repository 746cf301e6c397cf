/*
 * Immutable core description of one material item (ids, texts, actions, buttons, tracking lists)
 * plus mutable image and download fields. The constructor does all the work: it turns the
 * title-suffix string into a TitleSuffixType, adds an image entry when that suffix is an image,
 * then sorts the given images by type code into the named slots that the getters read. After
 * construction nothing updates those slots, so changing imageList later does not change
 * headIconImage or the others.
 */
package com.heytap.mcs.taldalor.model.message;

import com.heytap.mcs.taldalor.model.message.MaterialImages.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材信息
 *
 *
 */
public class MaterialInfo {
  /**
   * Image type codes read by the constructor's switch; 11 marks the image made from a title suffix
   * and, like any code not listed there, fills no slot.
   */
  public static final int MATERIAL_TYPE_1 = 1;
  public static final int MATERIAL_TYPE_2 = 2;
  public static final int MATERIAL_TYPE_3 = 3;
  public static final int MATERIAL_TYPE_4 = 4;
  public static final int MATERIAL_TYPE_5 = 5;
  public static final int MATERIAL_TYPE_6 = 6;
  public static final int MATERIAL_TYPE_7 = 7;
  public static final int MATERIAL_TYPE_8 = 8;
  public static final int MATERIAL_TYPE_9 = 9;
  public static final int MATERIAL_TYPE_10 = 10;
  public static final int MATERIAL_TYPE_11 = 11;

  public final String materialId;
  public final int style;
  public final String title;
  public final String subTitle;
  public final String content;
  public final ActionInfo actionInfo;
  public final ActionInfo secondaryActionInfo;
  public final ActionInfo thirdActionInfo;
  public final boolean unfold;
  public final MessageConstants.TitleSuffixType titleSuffixType;
  public final String titleSuffixValue;
  public final List<String> broadcastTrackList;
  public final List<String> clickTrackList;
  public final List<ButtonMessage> buttonList;
  /**
   * The download fields stay writable after construction, unlike the final fields above.
   */
  public String downloadPackageName;
  public DownloadCompleteMessage downloadCompleteMessage;
  public List<ImageInfo> imageList;

  public ImageInfo headIconImage;
  public ImageInfo blackBackGroundImage;
  public ImageInfo lightBackGroundImage;
  public ImageInfo iconImage;
  public ImageInfo smallImage;
  public ImageInfo midImage;
  public ImageInfo bigImage;
  public ImageInfo backGroundImage;
  public ImageInfo labelImage;
  public ImageInfo imageInfo;
  /**
   * Filled lazily with the URLs of type-8 images in list order; null when there are none.
   */
  public List<String> multiImageList;

  public MaterialInfo(String materialId, int style, String title, String subTitle, String content, String titleSuffixType,
                      String titleSuffixValue, List<String> clickTrackList, List<String> broadcastTrackList, boolean unfold,
                      ActionInfo actionInfo, ActionInfo secondaryActionInfo, ActionInfo thirdActionInfo,
                      List<ButtonMessage> buttonList, List<ImageInfo> imageList, String packgeName, DownloadCompleteMessage downloadCompleteMessage) {
    this.materialId = materialId;
    this.style = style;
    this.title = title;
    this.subTitle = subTitle;
    this.content = content;
    this.unfold = unfold;
    this.actionInfo = actionInfo;
    this.secondaryActionInfo = secondaryActionInfo;
    this.thirdActionInfo = thirdActionInfo;
    this.buttonList = buttonList;
    this.imageList = imageList;
    // The raw string is converted once here, and only the enum is kept.
    this.titleSuffixType = MessageConstants.TitleSuffixType.fromTypeValue(titleSuffixType);
    this.titleSuffixValue = titleSuffixValue;
    this.broadcastTrackList = broadcastTrackList;
    this.clickTrackList = clickTrackList;
    if (this.titleSuffixType == MessageConstants.TitleSuffixType.IMAGE) {
      // 标题后缀为图片时，作为一张图片加入图片列表
      if (this.imageList == null) {
        // With no images given a new list is created, so imageList is non-null whenever the suffix
        // is an image.
        this.imageList = new ArrayList<>();
      }
      ImageInfo imageInfo = new ImageInfo(0);
      imageInfo.infoType = MATERIAL_TYPE_11;
      imageInfo.url = titleSuffixValue;
      // When a list was passed in, this adds to that same list object, so the caller sees the
      // extra entry.
      this.imageList.add(imageInfo);
    }
    this.downloadPackageName = packgeName;
    this.downloadCompleteMessage = downloadCompleteMessage;
    // Iterates the constructor parameter, not the field: if the parameter was null, the new list
    // holding only the suffix image is skipped; if a list was given, the suffix image is visited
    // but falls to default.
    if (imageList != null && imageList.size() > 0) {
      for (ImageInfo imageInfo : imageList) {
        // Each type keeps the last image seen; for example, types [4, 8, 8, 4] leave iconImage as
        // the fourth entry and multiImageList holding the two type-8 URLs.
        switch (imageInfo.getInfoType()) {
          case MATERIAL_TYPE_1:
            headIconImage = imageInfo;
            break;
          case MATERIAL_TYPE_2:
            lightBackGroundImage = imageInfo;
            break;
          case MATERIAL_TYPE_3:
            blackBackGroundImage = imageInfo;
            break;
          case MATERIAL_TYPE_4:
            iconImage = imageInfo;
            break;
          case MATERIAL_TYPE_5:
            smallImage = imageInfo;
            break;
          case MATERIAL_TYPE_6:
            midImage = imageInfo;
            break;
          case MATERIAL_TYPE_7:
            bigImage = imageInfo;
            break;
          case MATERIAL_TYPE_9:
            backGroundImage = imageInfo;
            break;
          case MATERIAL_TYPE_10:
            labelImage = imageInfo;
            break;
          case MATERIAL_TYPE_8:
            if (multiImageList == null) {
              multiImageList = new ArrayList<>();
            }
            // Only the URL is kept for multi-image entries, not the ImageInfo.
            multiImageList.add(imageInfo.getUrl());
            break;
          default:
            break;
        }
      }
    }
  }

  public ImageInfo getHeadIconImage() {
    return headIconImage;
  }

  public ImageInfo getBlackBackGroundImage() {
    return blackBackGroundImage;
  }

  public ImageInfo getLightBackGroundImage() {
    return lightBackGroundImage;
  }

  public ImageInfo getIconImage() {
    return iconImage;
  }

  public ImageInfo getSmallImage() {
    return smallImage;
  }

  public ImageInfo getMidImage() {
    return midImage;
  }

  public ImageInfo getBigImage() {
    return bigImage;
  }

  public ImageInfo getBackGroundImage() {
    return backGroundImage;
  }

  public ImageInfo getLabelImage() {
    return labelImage;
  }

  public String getMaterialId() {
    return materialId;
  }

  public List<String> getMultiImageList() {
    return multiImageList;
  }

  public List<ImageInfo> getImageList() {
    return imageList;
  }

  public ImageInfo getImageInfo() {
    return imageInfo;
  }


  public String getDownloadPackageName() {
    return downloadPackageName;
  }

  public DownloadCompleteMessage getDownloadCompleteMessage() {
    return downloadCompleteMessage;
  }

  @Override
  public String toString() {
    // Prints every field, including the slots filled from the image list; null references print as
    // null.
    return "MaterialInfo{" +
        "materialId='" + materialId + '\'' +
        ", style=" + style +
        ", title='" + title + '\'' +
        ", subTitle='" + subTitle + '\'' +
        ", content='" + content + '\'' +
        ", actionInfo=" + actionInfo +
        ", secondaryActionInfo=" + secondaryActionInfo +
        ", thirdActionActionInfo=" + thirdActionInfo +
        ", buttonList=" + buttonList +
        ", isUnfold=" + unfold +
        ", titleSuffixType=" + titleSuffixType +
        ", titleSuffixValue='" + titleSuffixValue + '\'' +
        ", clickTrackList=" + clickTrackList +
        ", broadcastTrackList=" + broadcastTrackList +
        ", imageInfo=" + imageInfo +
        ", headIconImage=" + headIconImage +
        ", blackBackGroundImage=" + blackBackGroundImage +
        ", lightBackGroundImage=" + lightBackGroundImage +
        ", iconImage=" + iconImage +
        ", smallImage=" + smallImage +
        ", midImage=" + midImage +
        ", bigImage=" + bigImage +
        ", backGroundImage=" + backGroundImage +
        ", labelImage=" + labelImage +
        ", multiImageList=" + multiImageList +
        ", imageList=" + imageList +
        ", downloadPackageName='" + downloadPackageName + '\'' +
        ", downloadCompleteMessage=" + downloadCompleteMessage +
        '}';
  }
}
