/*
 * Holds the profile data of a boat model: an id, name, version and seat count parsed from an XML
 * string, plus an optional picture kept both as raw bytes and as a decoded Bitmap. The
 * constructors differ in input form: streams, an already read string with bytes, or XML alone.
 * Each constructor catches any exception and only logs it, so a failed parse leaves some fields
 * null or zero rather than throwing. The live-power values are the same for every instance.
 */
package de.zalnenia.backend.profiles;

import android.graphics.Bitmap;
import android.util.Log;

import de.zalnenia.backend.tools.Tools;

import java.io.InputStream;

import timber.log.Timber;

/**
 * This class contains all relevant model data for setting up the profile.
 * Inertia, alpha, beta and the lever lengths used for the live power are constants.
 */
public class BoatModel {

    private String boatModelID;
    private String modelName;
    private String modelVersion;
    private short  numberOfSeats;
    /**
     * These fixed values are returned by getInertia, getAlpha, getBeta and the lever length
     * getters, and no XML entry overrides them.
     */
    private final float livePowerInertia = 100.0F;
    private final float livePowerAlpha = 10.0F;
    private final float livePowerBeta = 2.0F;
    private final float livePowerInnerLeverLength = 0.89F;
    private final float livePowerOuterLeverLength = 2.0F;
    private Bitmap modelPicture;
    private byte[] pictureData;
    private String xmlString;

    /**
     * @param xml            Stringsegment
     * @param jpg            Bildsegment
     */
    public BoatModel(InputStream xml, InputStream jpg) {
        try {
            // Decodes the bytes with the platform default charset. The picture is read before
            // parsing, so bad XML still leaves the picture set.
            xmlString = new String(Tools.inputStreamToArray(xml));
            pictureData = Tools.inputStreamToArray(jpg);
            modelPicture = Tools.byteArrayToPicture(pictureData);
            // Parsing runs last, so failures in the steps above skip it and leave all XML-derived
            // fields unset.
            load(new XMLReader(xmlString));
        } catch (Exception e) {
            Timber.d( Log.getStackTraceString( e ) );
        }
    }

    public BoatModel(String xml, byte[] jpg) {
        try {
            xmlString = xml;
            pictureData = jpg;
            modelPicture = Tools.byteArrayToPicture(pictureData);
            load(new XMLReader(xmlString));
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * No picture data is stored here, so isComplete returns false until setModelPictureData is
     * called.
     */
    public BoatModel(String xml) {
        try {
            xmlString = xml;
            load(new XMLReader(xmlString));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void load(XMLReader reader) {
        boatModelID    = reader.getEntry("BoatModelID");
        modelName      = reader.getEntry("ModelName");
        modelVersion   = reader.getEntry("ModelVersion");
        // Short.valueOf throws NumberFormatException for a missing or non-numeric entry, or one
        // outside -32768..32767. The three string fields are already assigned at that point, and
        // the caller's catch only logs the exception.
        numberOfSeats  = Short.valueOf(reader.getEntry("NumberOfSeats"));
    }

    /**
     * Erneuere/Aktualisiere Modellfoto.
     * 
     * @param pictureData    Bilddaten
     */
    public void setModelPictureData(byte[] pictureData) {
        this.pictureData   = pictureData;
        // Keeps the raw bytes and the decoded Bitmap in step; passing null here makes isComplete
        // return false.
        this.modelPicture  = Tools.byteArrayToPicture(pictureData);
    }

    public float getAlpha() {
        return livePowerAlpha;
    }

    public float getBeta() {
        return livePowerBeta;
    }

    public String getBoatModelID() {
        return boatModelID;
    }

    public String getBoatModelString() {
        // Returns the same modelName as getModelName.
        return modelName;
    }

    public byte[] getBoatPictureArray() {
        return pictureData;
    }

    public float getInertia() {
        return livePowerInertia;
    }

    public float getInnerLeverLength() {
        return livePowerInnerLeverLength;
    }

    public String getModelName() {
        return modelName;
    }

    public Bitmap getModelPicture() {
        return modelPicture;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public short getNumberOfSeats() {
        return numberOfSeats;
    }

    public float getOuterLeverLength() {
        return livePowerOuterLeverLength;
    }

    public String getXMLString() {
        return xmlString;
    }

    /**
     * Pruefe, ob Profilspeicher komplett ist (bisher nur nachw. des Bildes)
     * 
     * @return               True, falls Profil komplett
     */
    public boolean isComplete() {
        // A model built only from XML, or one whose picture bytes were cleared, counts as
        // incomplete even when all of its XML fields parsed.
        return pictureData != null;
    }
}
