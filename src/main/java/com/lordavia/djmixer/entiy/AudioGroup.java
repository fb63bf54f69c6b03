/*
 * Holds one named group of media entries (creation time, name, size text and id) together with an
 * untyped list that may hold Audio and VideoInfo objects. When fastjson has filled the list with
 * raw JSONObject entries, getAudiolists turns them into typed objects in place: an entry with a
 * "title" key becomes Audio, and any other entry becomes VideoInfo. getAudiolistsToString writes
 * the list back out as JSON text.
 */
package com.lordavia.djmixer.entiy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AudioGroup {
    private String createtime;
    private String group_name;
    private String musicsize;
    private int id;

    @Override
    public String toString() {
        return "AudioGroup{" +
                "createtime='" + createtime + '\'' +
                ", group_name='" + group_name + '\'' +
                ", musicsize='" + musicsize + '\'' +
                ", audiolists=" + audiolists +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public AudioGroup(int id, String createtime, String group_name, String musicsize, List audiolists) {
        this.id = id;
        this.createtime = createtime;
        this.group_name = group_name;
        this.musicsize = musicsize;
        this.audiolists = audiolists;
    }

    public AudioGroup() {
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getMusicsize() {
        return musicsize;
    }

    public void setMusicsize(String musicsize) {
        this.musicsize = musicsize;
    }

    public List getAudiolists() {
        // Only the first entry is checked: once it is a JSONObject, every entry is cast as one. An
        // empty list is returned unchanged.
        if (audiolists.size() > 0 && audiolists.get(0) instanceof JSONObject) {
            List audios = new ArrayList();
            for (Object object : audiolists) {
                if (((JSONObject) object).containsKey("title")) {
                    audios.add(JSON.parseObject(((JSONObject) object).toJSONString(), Audio.class));
                } else {
                    audios.add(((JSONObject) object).toJavaObject(VideoInfo.class));
                }
            }
            // The same list object is refilled rather than replaced, so holders of the reference
            // see typed entries. Later calls skip the conversion because the first entry is no
            // longer a JSONObject.
            audiolists.clear();
            audiolists.addAll(audios);

        }
        return audiolists;
    }

    public void setAudiolists(List audiolists) {
        this.audiolists = audiolists;
    }

    private List audiolists;

    public String getAudiolistsToString() {
        return JSON.toJSONString(this.audiolists);
    }

}
