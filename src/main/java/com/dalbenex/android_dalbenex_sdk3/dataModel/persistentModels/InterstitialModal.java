package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

/**
 * The modal shown over the home screen: an image that opens webUrl when tapped.
 */
public class InterstitialModal extends DalbenexPersistentModel {
    private String imageUrl;
    private String webUrl;
    private String contentDescription;
    /**
     * 0 means the modal does not close by itself.
     */
    private int autoCloseTimeMs;
    private boolean showModalOnLoad;

    public InterstitialModal() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public int getAutoCloseTimeMs() {
        return autoCloseTimeMs;
    }

    /**
     * A missing value (null) means no auto close.
     */
    public void setAutoCloseTimeMs(Integer autoCloseTimeMs) {
        this.autoCloseTimeMs = autoCloseTimeMs == null ? 0 : autoCloseTimeMs;
    }

    public boolean isShowModalOnLoad() {
        return showModalOnLoad;
    }

    /**
     * A missing value (null) means the modal is not shown.
     */
    public void setShowModalOnLoad(Boolean showModalOnLoad) {
        this.showModalOnLoad = showModalOnLoad != null && showModalOnLoad;
    }
}
