/*
 * Holds one map marker, with its number, name, position, mirroring, image kind, status and receipt
 * data, and can be sent in a Parcel between components. writeToParcel and the Parcel constructor
 * must read and write the fields in the same order. The random tagUUID is written into the parcel,
 * so a copy builds the same view tags as the original. The selected flag is not written and starts
 * false in every copy. getDrawableId uses status and selection to pick one of the image kind's
 * four drawables.
 */
package com.mirotor;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.MarkerHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Marker implements Parcelable
{
    /**
     * Required by the Parcelable contract so the system can rebuild markers, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<Marker> CREATOR = new Parcelable.Creator<Marker>() {
        @Override
        public Marker createFromParcel(Parcel parcel)
        {
            return new Marker(parcel);
        }

        @Override
        public Marker[] newArray(int size) {
            return new Marker[size];
        }
    };

    private String
            number,
            name,
            receiptName,
            posLayoutUUID;

    /**
     * Made once per new marker, so two markers with the same number still get different view tags.
     */
    private final String tagUUID;

    private MarkerHelper.MarkerStatus status;

    private Pair<Integer,Integer> coordinates;

    private Date transactionDate;

    private final boolean flip;

    private final MarkerHelper.MarkerImage image;

    /**
     * Only affects which drawable is shown; it is not written to the parcel.
     */
    private boolean selected;

    public Marker(String number, String name, boolean flip, Pair<Integer, Integer> coordinates, MarkerHelper.MarkerStatus status, MarkerHelper.MarkerImage image, String posLayoutUUID)
    {
        this.number = number;
        this.name = name;
        this.flip = flip;
        this.coordinates = coordinates;
        this.image = image;
        this.status = status;
        this.posLayoutUUID = posLayoutUUID;
        this.tagUUID = UUID.randomUUID().toString();
        this.selected = false;
    }

    /**
     * Attaching a receipt without a status marks the marker OCCUPIED.
     */
    public void setReceipt(String receiptName, Date transactionDate)
    {
        setReceipt(receiptName, transactionDate, MarkerHelper.MarkerStatus.OCCUPIED);
    }

    public void setReceipt(String receiptName, Date transactionDate, MarkerHelper.MarkerStatus status)
    {
        this.receiptName = receiptName;
        this.transactionDate = transactionDate;
        this.status = status;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change to one side must
     * be made on the other too.
     */
    Marker(Parcel parcel)
    {
        this.number = parcel.readString();
        this.name = parcel.readString();
        this.flip = parcel.readInt() == 1;
        this.coordinates = new Pair<>(parcel.readInt(), parcel.readInt());
        // Enums are rebuilt from their ordinals, so the order of the enum constants must match on
        // the writing and the reading side.
        this.image = MarkerHelper.MarkerImage.values()[parcel.readInt()];
        this.status = MarkerHelper.MarkerStatus.values()[parcel.readInt()];
        this.tagUUID = parcel.readString();
        this.receiptName = parcel.readString();
        this.transactionDate = (Date) parcel.readSerializable();
        this.posLayoutUUID = parcel.readString();
        this.selected = false;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The tag is "<number> <tagUUID> image"; because it includes the number, calling setNumber
     * after the views exist makes the tag lookups miss the existing views.
     */
    String getImageTag()
    {
        return String.format(Locale.US, "%s %s image", number, tagUUID);
    }

    String getTextTag()
    {
        return String.format(Locale.US, "%s %s text", number, tagUUID);
    }

    public String getName() {
        return name;
    }

    public boolean isFlip() {
        return flip;
    }

    public Pair<Integer, Integer> getCoordinates() {
        return coordinates;
    }

    public MarkerHelper.MarkerImage getImage() {
        return image;
    }

    public MarkerHelper.MarkerStatus getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    String getReceiptName() {
        return receiptName;
    }

    /**
     * Returns an empty string when there is no transaction date; otherwise it formats the
     * milliseconds from the transaction until now.
     */
    String getDuration()
    {
        if (transactionDate == null)
        {
            return "";
        }

        long c = Calendar.getInstance().getTime().getTime() - transactionDate.getTime();
        return FormatHelper.formatDuration(c);
    }

    public String getPosLayoutUUID() {
        return posLayoutUUID;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCoordinates(Pair<Integer, Integer> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Takes y first but adds x to the first coordinate, for example translate(5, 10) on (100, 200)
     * gives (110, 205).
     */
    public void translate(int y, int x)
    {
        coordinates = new Pair<>(coordinates.first + x, coordinates.second + y);
    }

    /**
     * AVAILABLE picks the empty or selected drawable, OCCUPIED and RESERVED pick the occupied
     * pair, and any other status keeps the empty drawable.
     */
    int getDrawableId()
    {
        int drawableId = image.drawableEmpty;

        switch (status)
        {
            case AVAILABLE:
                drawableId = selected ? image.drawableSelected : image.drawableEmpty;
                break;
            case OCCUPIED:
            case RESERVED:
                drawableId = selected ? image.drawableSelectedOccupied : image.drawableOccupied;
                break;
        }
        return drawableId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Coordinates must be non-null here, since both parts are unboxed to int.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(this.number);
        parcel.writeString(this.name);
        parcel.writeInt(this.flip ? 1 : 0);
        parcel.writeInt(this.coordinates.first);
        parcel.writeInt(this.coordinates.second);
        parcel.writeInt(this.image.ordinal());
        parcel.writeInt(this.status.ordinal());
        parcel.writeString(this.tagUUID);
        parcel.writeString(this.receiptName);
        parcel.writeSerializable(this.transactionDate);
        parcel.writeString(this.posLayoutUUID);
    }
}
