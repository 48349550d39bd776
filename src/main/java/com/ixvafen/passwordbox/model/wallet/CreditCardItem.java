/*
 * Holds a credit card's type, cardholder, number, verification number, dates and note, and
 * supplies its search text, a masked number and an MM/yy date format. It can be passed in a
 * Parcel. writeToParcel and the private Parcel constructor must use the same field order, and
 * neither the verification number nor the note is carried. CreditCardType maps the stored int to a
 * type and its label, falling back to VISA.
 */
package com.ixvafen.passwordbox.model.wallet;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixvafen.passwordbox.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreditCardItem extends WalletItem implements Parcelable {

    /**
     * Rebuilds items through the private Parcel constructor.
     */
    public static final Parcelable.Creator<CreditCardItem> CREATOR = new Parcelable.Creator<CreditCardItem>() {
        public CreditCardItem createFromParcel(Parcel source) {
            return new CreditCardItem(source);
        }

        public CreditCardItem[] newArray(int size) {
            return new CreditCardItem[size];
        }
    };
	/**
	 * Holds CreditCardType's int value; getCreditCardType turns it back into a type, reading
	 * unknown values as VISA.
	 */
	private int type;
	private String cardholder;
	private String number;
	private String verificationNumber;
	private Date expiryDate;
	private Date issueDate;
	private String note;

    private CreditCardItem() {
    }

    /**
     * A new card starts as VISA, with empty text fields and no dates.
     */
    public CreditCardItem(Context context) {
        super(context);
        this.type = CreditCardType.VISA.intValue();
        this.cardholder = "";
        this.number = "";
        this.verificationNumber = "";
        this.note = "";
    }

    @Override
    public int getSearchIcon(Context context) {
        return R.drawable.ic_creditcard_purple;
    }

    @Override
    public String getSearchSubtitle(Context context) {
        return context.getString(R.string.credit_card_item_fragment_detail_title);
    }

    @Override
	protected String[] searchableContent(Context context) {
		// Search covers the title, the localized type label, the cardholder, the number and the
		// note, but not the verification number.
		return new String[] { getTitle(), 
        		context.getString(getCreditCardType().getStringResourcesId()), 
        		this.cardholder, 
        		this.number, 
        		this.note };
	}
	
	public static String obfuscate(String number) {
		// Keeps only the last four characters behind a fixed mask, so 1234123412341234 becomes
		// #### #### #### 1234; a null, empty or shorter-than-four value gives an empty string.
		if(!TextUtils.isEmpty(number) && number.length() >=4) {
			return "#### #### #### " + number.substring(number.length()-4, number.length());
		}
		return "";
	}

	@Override
	public String[] availableColors() {
		return LIGHT_COLORS;
	}

	@Override
	public String getDefaultHex() {
		// Index 1 of LIGHT_COLORS, which is COLOR_RED, unlike SafeNoteItem's index 0.
		return availableColors()[1];
	}
	
	public CreditCardType getCreditCardType() {
		return CreditCardType.valueOf(this.type);
	}

	public void setCreditCardType(int type) {
		this.type = type;
	}
	
	public String getCardholder() {
		return this.cardholder;
	}

	public void setCardholder(String cardholder) {
		this.cardholder = cardholder;
	}

	public String getNumber() {
		return this.number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getVerificationNumber() {
		return verificationNumber;
	}

	public void setVerificationNumber(String name) {
		this.verificationNumber = name;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}
	
	@Override
	public String getFormattedDate(Date date) {
		// Formats the date as a two-digit month and a two-digit year separated by a slash.
		return new SimpleDateFormat("MM/yy").format(date);
	}
	
	public String getObfuscatedNumber() {
		return obfuscate(this.getNumber());
	}

    @Override
    public int describeContents() {
        return 0;
    }

    private CreditCardItem(Parcel in) {
        this.type = in.readInt();
        this.cardholder = in.readString();
        this.number = in.readString();
        // The verification number is not in the parcel, so it comes back empty.
        this.verificationNumber = "";
        this.setTitle(in.readString());
        long timestamp = in.readLong();
        // A stored 0 stands for no date; any value that is not above zero leaves the date null.
        if(timestamp > 0) {
            Calendar expiry = Calendar.getInstance();
            expiry.setTimeInMillis(timestamp);
            this.expiryDate = expiry.getTime();
        }
        timestamp = in.readLong();
        if(timestamp > 0) {
            Calendar issue = Calendar.getInstance();
            issue.setTimeInMillis(timestamp);
            this.issueDate = issue.getTime();
        }
        // The color is the last value read, matching the last value written by writeToParcel.
        this.setHexColor(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.cardholder);
        dest.writeString(this.number);
        dest.writeString(this.getTitle());
        if(this.expiryDate != null) {
            dest.writeLong(this.expiryDate.getTime());
        } else {
            dest.writeLong(0);
        }
        if(this.issueDate != null) {
            dest.writeLong(this.issueDate.getTime());
        } else {
            dest.writeLong(0);
        }
        // Writes the color with any '#' removed.
        dest.writeString(this.getHexColor().replace("#", ""));
    }

	public enum CreditCardType {
		VISA(0, R.string.credit_card_type_visa),
		MASTERCARD(1, R.string.credit_card_type_mastercard),
		AMERICAN_EXPRESS(2, R.string.credit_card_type_amex),
		OTHER(3, R.string.credit_card_type_other);
		
		private final int intValue;
		private final int stringResourcesId;
		
		CreditCardType(int intValue, int strResourcesId) {
			this.intValue = intValue;
			this.stringResourcesId = strResourcesId;
		}

		public final int intValue() {
			return this.intValue;
		}
		
		public final String strValue() {
			return String.valueOf(this.intValue);
		}
		
		/**
		 * Searches the four values in order; an unmatched int, such as 7, returns VISA.
		 */
		public static CreditCardType valueOf(int intValue) {
			for(CreditCardType item : values()) {
				if(item.intValue == intValue) {
					return item;
				}
			}
			return VISA; // default value
		}
		
		/**
		 * Compares against the decimal string of each int value, so "2" gives AMERICAN_EXPRESS;
		 * null or an unmatched string returns VISA.
		 */
		public static CreditCardType findByStrValue(String strValue) {
			for(CreditCardType item : values()) {
				if(item.strValue().equalsIgnoreCase(strValue)) {
					return item;
				}
			}
			return VISA; // default value
		}
		
		public final int getStringResourcesId() {
			return stringResourcesId;
		}
	}
}
