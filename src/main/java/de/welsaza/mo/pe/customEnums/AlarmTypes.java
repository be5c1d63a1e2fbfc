package de.welsaza.mo.pe.customEnums;

/**
 * Alarm type ids as the server sends them in AlarmTypeID. 0 (or empty) is a plain message and has
 * no constant here.
 */
public enum AlarmTypes
{
	Speed(1),
	Stopped(2),
	Moved(3),
	Leave_Zone(4),
	Enter_Zone(5);

    private int intValue;
    private AlarmTypes(int value) {
        intValue = value;
    }

    public int intValue() {
        return intValue;
    }

}
