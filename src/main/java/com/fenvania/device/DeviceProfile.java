/*
 * Keeps a named set of logger settings (party names, notes, sampling rate, temperature limits,
 * activation energy, ignore windows, maximum duration and security flags) and stores it as one
 * JSON object in a file. load reads the whole file as UTF-8, parses it and hands it to readJson,
 * which starts from resetDefaults and then needs every one of eighteen keys. save writes the
 * object built by toJson, which uses the same key names readJson reads. A new profile holds the
 * defaults from resetDefaults.
 */
package com.fenvania.device;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 This class models a set of usage rules for a Nfc Logger device.
 It can be used to store common parameters and pass them easily.
 */
public class DeviceProfile {
    /**
     * Also the text toString returns; empty by default.
     */
    private String name;
    private boolean locked;
    private String sender;
    private String operator;
    private String receiver;
    private String note;
    private String email;
    private String items;
    private Long rate;                 // Rate.
    private Float absoluteMaximum;     // Temperature.
    private Float maximum;
    private Float minimum;
    private Float absoluteMinimum;
    private Float activationEnergy;
    private Long ignoreFirst;
    private Long ignoreLast;
    private Long maximumDuration;      // Maximum duration, for sampling: default 24h = 86400
    private Integer securityFlags;

    public DeviceProfile(){
        resetDefaults();
    }

    /**
     * Resets first, then reads keys in a fixed order; the first key that is missing or whose value
     * cannot be converted throws, leaving earlier fields read and later ones at their defaults,
     * and false is returned. Floats come through getDouble and are narrowed to float, while a rate
     * of 120 in the file becomes the Long 120.
     */
    private boolean readJson(JSONObject profile) {
        resetDefaults();
        boolean success = true;
        try {
            this.locked = profile.getBoolean("locked");
            this.name = profile.getString("name");
            this.sender = profile.getString("sender");
            this.operator = profile.getString("operator");
            this.receiver = profile.getString("receiver");
            this.note = profile.getString("note");
            this.email = profile.getString("email");
            this.items = profile.getString("items");
            this.rate = profile.getLong("rate");
            this.absoluteMaximum = (float) profile.getDouble("absoluteMaximum");
            this.maximum = (float) profile.getDouble("maximum");
            this.minimum = (float) profile.getDouble("minimum");
            this.absoluteMinimum = (float) profile.getDouble("absoluteMinimum");
            this.activationEnergy = (float) profile.getDouble("activationEnergy");
            this.ignoreFirst = profile.getLong("ignoreFirst");
            this.ignoreLast = profile.getLong("ignoreLast");
            this.maximumDuration = profile.getLong("maximumDuration");
            this.securityFlags = profile.getInt("securityFlags");
        } catch (JSONException e) {
            success = false;
        }
        return success;
    }

    /**
     * Returns null for a null file, a file that does not exist, a read or parse failure, or a JSON
     * object lacking any required key; only a fully read profile is returned.
     */
    public static DeviceProfile load(File source) {
        boolean success = false;
        DeviceProfile result = null;
        if (source != null) {
            byte[] buffer;
            String text;
            JSONObject json;
            try {
                if (!source.exists()) {
                    return result;
                }
                // The buffer is sized from the file length, and the whole content is decoded as
                // UTF-8 text and parsed as one JSON object.
                buffer = new byte[(int) source.length()];
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(source))) {
                    //noinspection ResultOfMethodCallIgnored
                    in.read(buffer, 0, buffer.length);
                }
                text = new String(buffer, "UTF-8");
                json = new JSONObject(text);
            } catch (StreamCorruptedException | FileNotFoundException e) {
                return result;
            } catch (IOException | JSONException e) {
                return result;
            }
            // The profile is built only after parsing succeeds; readJson's result decides whether
            // it or null is returned.
            result = new DeviceProfile();
            success = result.readJson(json);
        }
        return success ? result : null;
    }

    /**
     * Defaults: empty strings, unlocked, rate 60, limits 30 above and 10 below, activation energy
     * 83, nothing ignored at start or end, duration 86400 and security flags 0, all set through
     * the setters, which store values unchanged.
     */
    private void resetDefaults() {
        this.setLocked(false);
        this.setName("");
        this.setSender("");
        this.setOperator("");
        this.setReceiver("");
        this.setNote("");
        this.setEmail("");
        this.setItems("");
        this.setRate(60L);
        this.setAbsoluteMaximum(30.0f);
        this.setMaximum(30.0f);
        this.setMinimum(10.0f);
        this.setAbsoluteMinimum(10.0f);
        this.setActivationEnergy(83.0f);
        this.setIgnoreFirst(0L);
        this.setIgnoreLast(0L);
        this.setMaximumDuration(86400L);
        this.setSecurityFlags(0);
    }

    /**
     * Writes the same eighteen keys readJson requires. A non-finite number such as a NaN float
     * makes the JSON library throw, and then null is returned, which save treats as failure.
     */
    private JSONObject toJson() {
        JSONObject profile = new JSONObject();
        try {
            profile.put("locked", this.locked);
            profile.put("name", this.name);
            profile.put("sender", this.sender);
            profile.put("operator", this.operator);
            profile.put("receiver", this.receiver);
            profile.put("note", this.note);
            profile.put("email", this.email);
            profile.put("items", this.items);
            profile.put("rate", this.rate);
            profile.put("absoluteMaximum", this.absoluteMaximum);
            profile.put("maximum", this.maximum);
            profile.put("minimum", this.minimum);
            profile.put("absoluteMinimum", this.absoluteMinimum);
            profile.put("activationEnergy", this.activationEnergy);
            profile.put("ignoreFirst", this.ignoreFirst);
            profile.put("ignoreLast", this.ignoreLast);
            profile.put("maximumDuration", this.maximumDuration);
            profile.put("securityFlags", this.securityFlags);
        } catch (JSONException e) {
            profile = null;
        }
        return profile;
    }

    /**
     * Stored as given, with no check against the other limits.
     */
    public void setAbsoluteMaximum(Float absoluteMaximum) {
        this.absoluteMaximum = absoluteMaximum;
    }

    public void setSecurityFlags(Integer securityFlags) {
        this.securityFlags = securityFlags;
    }

    /**
     * Kept as a Long; resetDefaults sets 60 and readJson reads it with getLong.
     */
    public void setRate(Long rate) {
        this.rate = rate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Reports the flag as loaded or set; defaults to false.
     */
    public boolean isLocked()  {
        return this.locked;
    }

    /**
     * Returns true only after the whole JSON text is written as UTF-8. An existing file is deleted
     * first; if it cannot be deleted, or toJson returns null, nothing is written and false is
     * returned, and any error while opening, writing or closing also gives false.
     */
    public boolean save(File destination) {
        boolean result = false;
        if (destination != null) {
            JSONObject stored = toJson();
            if (stored != null && (!destination.exists() || destination.delete())) {
                try (FileOutputStream out = new FileOutputStream(destination)) {
                    out.write(stored.toString().getBytes("UTF-8"));
                    result = true;
                } catch (FileNotFoundException e) {
                    result = false;
                } catch (IOException e) {
                    result = false;
                }
            }
        }
        return result;
    }

    public String getEmail() {
        return this.email;
    }

    public void setMaximum(Float maximum) {
        this.maximum = maximum;
    }

    public void setIgnoreFirst(Long ignoreFirst) {
        this.ignoreFirst = ignoreFirst;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public String getItems() {
        return this.items;
    }

    public void setMinimum(Float minimum) {
        this.minimum = minimum;
    }

    public void setIgnoreLast(Long ignoreLast) {
        this.ignoreLast = ignoreLast;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setAbsoluteMinimum(Float absoluteMinimum) {
        this.absoluteMinimum = absoluteMinimum;
    }

    public void setMaximumDuration(Long maximumDuration) {
        this.maximumDuration = maximumDuration;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return this.sender;
    }

    public void setActivationEnergy(Float activationEnergy) {
        this.activationEnergy = activationEnergy;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return this.operator;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiver() {
        return this.receiver;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    public Long getRate() {
        return this.rate;
    }

    public Float getAbsoluteMaximum() {
        return this.absoluteMaximum;
    }

    public Float getMaximum() {
        return this.maximum;
    }

    public Float getMinimum() {
        return this.minimum;
    }

    public Float getAbsoluteMinimum() {
        return this.absoluteMinimum;
    }

    public Float getActivationEnergy() {
        return this.activationEnergy;
    }

    public Long getIgnoreFirst() {
        return this.ignoreFirst;
    }

    public Long getIgnoreLast() {
        return this.ignoreLast;
    }

    public Long getMaximumDuration() {
        return this.maximumDuration;
    }

    public Integer getSecurityFlags() {
        return this.securityFlags;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
