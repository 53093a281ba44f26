/*
 * Keeps one high score and eleven twelve-character name slots in a single 275-byte record of the
 * MIDP record store "Summer Ski". RMSData must run first, since it creates the name array that
 * every other method uses, blanks it, and then loads the saved record through getData. storeData
 * writes ten scaled decimal digits of the score, a one-byte checksum, and then each name as two
 * bytes per character, low byte first; getData reverses these steps. Slot 10 holds the current
 * player's name, and slots 0 to 9 form a list that addName fills.
 */
import javax.microedition.rms.RecordStore;

//##########################################################################################################
//									Start Of The Data Store Class
//
//---------------------------------------------------------------------------------------------------------
class HighScoreStore {
	/**
	 * Loaded by getData, and left at zero when the stored checksum does not match.
	 */
	public static int m_nHighscore;

	private static String[] names;
	/**
	 * Slots 0 to 9 are the name list and slot 10 is the current name, so 11 slots of 12 characters
	 * at 2 bytes each, plus 11 score bytes, give the 275-byte record.
	 */
	private static final int NAME_SLOTS = 11;

	/**
	 * Set to true only when getData cannot open the store.
	 */
	public static boolean firstRun;

	//-----------------------------------------------------------------------------------------------------
	//   Setup Data
	//-----------------------------------------------------------------------------------------------------
	public static void RMSData()
	{
		m_nHighscore = 0;

		names=new String[NAME_SLOTS];

		// Twelve spaces is the marker that addName treats as a free slot.
		for (int i=0;i<NAME_SLOTS;i++) names[i]="            ";

		getData();
	}

	//-----------------------------------------------------------------------------------------------------
	//   Name Handling
	//-----------------------------------------------------------------------------------------------------
	public static String getName()
	{
		return names[10].trim();
	}

	//-----------------------------------------------------------------------------------------------------
	public static void setName(String name)
	{
		// Names longer than twelve characters are not shortened here, but storeData writes only
		// their first twelve characters.
		names[10]=padName(name);
	}

	//-----------------------------------------------------------------------------------------------------
	private static void clearName()
	{
		names[10]="            ";
	 }

	//-----------------------------------------------------------------------------------------------------
	private static String padName(String name)
	{
		while (name.length()<12) name=name+' ';

		return name;
	}

	//-----------------------------------------------------------------------------------------------------
	public static boolean checkNameExists(String name)
	{
		name=padName(name);

		// Only the list slots are searched, not the current name in slot 10, and names are padded
		// first, so "Ann" matches "Ann" followed by nine spaces.
		for (int i=0;i<10;i++)
		{
			if (name.compareTo(names[i])==0) return true;
		}

		return false;
	}

	//-----------------------------------------------------------------------------------------------------
	public static void addName(String name)
	{
		name=padName(name);

		// A name that is already in the list is ignored, so the list never holds it twice.
		if (checkNameExists(name)) return;

		int k=0;

		// Finds the first blank slot; when all ten list slots are in use, the name is dropped.
		while (k<10 && 
			   names[k].compareTo("            ")!=0) k++;

		if (k==10) return;		   

		names[k]=name;
	}

	//-----------------------------------------------------------------------------------------------------
	//   Read Back Data From Store
	//-----------------------------------------------------------------------------------------------------
	public static boolean getData()
	{
        RecordStore rs = null;
		int numRecords;
 		int h1,h2,h3,h4,h5,h6,h7,h8,h9,h10;
		int sum;
		int i;
		int name_index;
		int j;
		StringBuffer temp;
		byte check;

		firstRun=false;

		try
		{
	    	// The true flag creates the store if it does not exist, so a new store has no records
	    	// and the defaults from RMSData stay in place.
	    	rs = RecordStore.openRecordStore("Summer Ski", true);
		}
		catch (Exception e)
		{
			firstRun=true;
			return false;
		}

		// Read the data
		try
		{
			numRecords = rs.getNumRecords();
		}
		catch (Exception e)
		{
			return false;
		}

		// With no records nothing is read, and the method still closes the store and returns true.
		if (numRecords!=0)
		{
       		byte[] recData = new byte[275];

			try
			{
	    		rs.getRecord(1, recData, 0);
			}
			catch (Exception e)
			{
				return false;
			}

			h1=recData[0];
   	    	h2=recData[1];
			h3=recData[2];
			h4=recData[3];
			h5=recData[4];
			h6=recData[5];
			h7=recData[6];
			h8=recData[7];
			h9=recData[8];
			h10=recData[9];

			// Each byte is divided by its own multiplier to get one digit back. For a score of
			// 1234, bytes 6 to 9 hold 7, 4, 24 and 12, which give 1000 + 200 + 30 + 4 = 1234.
			h1=(h1/7)*1000000000;
			h2=(h2/10)*100000000;
			h3=(h3/9)*10000000;
			h4=(h4/7)*1000000;
			h5=(h5/3)*100000;
			h6=(h6/5)*10000;
			h7=(h7/7)*1000;
			h8=(h8/2)*100;
			h9=(h9/8)*10;
			h10=h10/3;

			sum=(recData[0]+recData[1]+recData[2]+recData[3]+recData[4]+recData[5]+recData[6]+recData[7]+recData[8]+recData[9]);

			// No stored byte is above 90 (9 times 10), so each reads back as a positive value, and
			// the low byte of their sum matches the checksum written by storeData.
			check=(byte)(sum & 0xff);

 			if (check!=recData[10])
			{
				m_nHighscore=0;
			}
			else
			{
				m_nHighscore=(h1+h2+h3+h4+h5+h6+h7+h8+h9+h10);
			}

			// Next read in high score names

			name_index=11;

			try
			{
				for (i=0;i<NAME_SLOTS;i++)
				{
					temp=new StringBuffer("            ");

					for (j=0;j<12;j++)
					{
						// A zero low byte is read as a space. Otherwise the character is rebuilt
						// from the high byte shifted up and the low byte masked to stay unsigned.
						if (recData[name_index]!=0) temp.setCharAt(j,(char)((recData[name_index+1])<<8 | (recData[name_index] & 0xff)));
						else temp.setCharAt(j,' ');
						name_index=name_index+2;
					}

					names[i]=temp.toString();
				}
  				System.gc();
			}
			catch (Exception e)
			{
			}

 		}

    	try
		{
	    	rs.closeRecordStore();
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	//-----------------------------------------------------------------------------------------------------
	//   Store Data
	//-----------------------------------------------------------------------------------------------------
	public static boolean storeData()
	{
        RecordStore rs = null;
		String data="";
  		byte[] recData;	
 		int h1,h2,h3,h4,h5,h6,h7,h8,h9,h10,h;
		int i;
		int name_index;
		int j;
		int numRecords;
		char t;
		byte rem;
		byte check;
		

		try
		{
	    	rs = RecordStore.openRecordStore("Summer Ski", true);
		}
		catch (Exception e)
		{
		 	return false;
		}

		// First store high score data

		recData = new byte[275];
		
		h=m_nHighscore;

		// Splits the score into ten decimal digits, from the billions digit down to the units
		// digit.
		h1=h/1000000000;
		h=h%1000000000;
		h2=h/100000000;
		h=h%100000000;
		h3=h/10000000;
		h=h%10000000;
		h4=h/1000000;
		h=h%1000000;
		h5=h/100000;
		h=h%100000;
		h6=h/10000;
		h=h%10000;
		h7=h/1000;
		h=h%1000;
		h8=h/100;
		h=h%100;
		h9=h/10;
		h=h%10;
		h10=h;

		h1=h1*7;		// Scale each digit by its own multiplier
        h2=h2*10;		// before writing it to the record
       	h3=h3*9;
		h4=h4*7;
		h5=h5*3;
		h6=h6*5;
		h7=h7*7;
		h8=h8*2;
		h9=h9*8;
		h10=h10*3;

		// The checksum is the low byte of the sum of the ten scaled digits.
		check=(byte)(h1+h2+h3+h4+h5+h6+h7+h8+h9+h10);
		
		recData[0]=(byte)h1;
		recData[1]=(byte)h2;
		recData[2]=(byte)h3;
		recData[3]=(byte)h4;
		recData[4]=(byte)h5;
		recData[5]=(byte)h6;
		recData[6]=(byte)h7;
		recData[7]=(byte)h8;
		recData[8]=(byte)h9;
		recData[9]=(byte)h10;
		recData[10]=check;

		name_index=11;

		// Next write out high score names

		for (i=0;i<NAME_SLOTS;i++)
		{
			data=names[i];

						
			for (j=0;j<12;j++)
			{
				// Each name must hold at least twelve characters, because charAt is called up to
				// index 11.
				t=data.charAt(j);
				rem=(byte)(t>>8);
				t&=0xff;
				recData[name_index++]=(byte)t;
				recData[name_index++]=(byte)rem;		
			}
		}						
		// Check whether a record already exists

		try
		{
			numRecords = rs.getNumRecords();
		}
		catch (Exception e)
		{
			return false;
		}

		// With exactly one record, record 1 is overwritten in place. In every other case a new
		// record is added, while getData only ever reads record 1.
		if(numRecords==1)
		{
			// Update the datastore	
			try
			{
	    		rs.setRecord(1, recData, 0, recData.length);
			}
			catch (Exception e)
			{
			    return false;
			}
		}
		else
		{
			// Add data to the datastore	
			try
			{
	    		rs.addRecord(recData, 0, recData.length);
			}
			catch (Exception e)
			{
			   return false;
			}
		}

    	try
		{
	    	rs.closeRecordStore();
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}
}
//##########################################################################################################
//									End Of The Data Store Class
//##########################################################################################################
