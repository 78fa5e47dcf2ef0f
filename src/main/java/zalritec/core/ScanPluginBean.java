/*
 * Pairs a plugin name with an integer weight and sorts beans by ascending weight. It can be passed
 * between Android components through a Parcel.
 */
package zalritec.core;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanPluginBean implements Parcelable, Comparable {
    public String name;
    public int weight;

    public ScanPluginBean(String name, int weight) {
        this.name = name;
        this.weight = weight;
    }

    @Override
    public int compareTo(Object o) {
        ScanPluginBean other = (ScanPluginBean) o;
        // Negative when this weight is lower; for example, weights 2 and 5 give -3.
        return weight - other.weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.weight);
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name then weight. The two orders
     * must stay the same.
     */
    protected ScanPluginBean(Parcel in) {
        this.name = in.readString();
        this.weight = in.readInt();
    }

    /**
     * Lets Parcel rebuild single beans and arrays of beans.
     */
    public static final Creator<ScanPluginBean> CREATOR = new Creator<ScanPluginBean>() {
        @Override
        public ScanPluginBean createFromParcel(Parcel source) {
            return new ScanPluginBean(source);
        }

        @Override
        public ScanPluginBean[] newArray(int size) {
            return new ScanPluginBean[size];
        }
    };
}
