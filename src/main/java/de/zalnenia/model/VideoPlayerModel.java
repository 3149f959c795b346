/*
 * Describes one playable video by a description, an int image ID, a duration and a path. All four
 * are set by the only constructor and can be changed through setters.
 */
package de.zalnenia.model;

public class VideoPlayerModel  {
    private String description;
    private int imgId;

    /**
     * Boxed Long, so it can be null; unboxing a null result of getDuration into a long throws
     * NullPointerException.
     */
    private Long duration;
    private String path;

    /**
     * As the only constructor, it means an instance cannot be built empty.
     */
    public VideoPlayerModel(String description, int imgId, Long duration, String path) {
        this.description = description;
        this.imgId = imgId;
        this.duration = duration;
        this.path = path;
    }


    public String getDescription() {
        return description;
    }

    public Long getDuration() {
        return duration;
    }

    public int getImgId() {
        return imgId;
    }

    public String getPath() {
        return path;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setPath(String path) {
        this.path = path;
    }


}
