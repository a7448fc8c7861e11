/*
 * Supplies two fixed tables of eleven negative thresholds, indexed 0 to 10, one from getMaxRanges
 * and one from getMinRanges. Both methods fill and return the same shared array, so a call to
 * either one overwrites what the other returned earlier.
 */
package com.elsatec.carchabis;

public class BluetoothDistance {
    int [] ranges = new int[11];

    /**
     * Each loop pass hits exactly one case, so all eleven slots are rewritten, with values falling
     * from -60 at index 0 to -85 at index 10.
     */
    public int[] getMaxRanges() {
        for(int i=0;i<11;i++)
        {
            switch (i)
            {
                case 0:
                    ranges[i] = -60;
                    break;
                case 1:
                    ranges[i] = -63;
                    break;
                case 2:
                    ranges[i] = -65;
                    break;
                case 3:
                    ranges[i] = -68;
                    break;
                case 4:
                    ranges[i] = -70;
                    break;
                case 5:
                    ranges[i] = -73;
                    break;
                case 6:
                    ranges[i] = -75;
                    break;
                case 7:
                    ranges[i] = -78;
                    break;
                case 8:
                    ranges[i] = -80;
                    break;
                case 9:
                    ranges[i] = -83;
                    break;
                case 10:
                    ranges[i] = -85;
                    break;
            }
        }
        return ranges;
    }

    /**
     * At every index this table is higher than the max table; for example, index 3 gives -43 here
     * against -68 from getMaxRanges.
     */
    public int[] getMinRanges() {
        for(int i=0;i<11;i++)
        {
            switch (i)
            {
                case 0:
                    ranges[i] = -33;
                    break;
                case 1:
                    ranges[i] = -35;
                    break;
                case 2:
                    ranges[i] = -39;
                    break;
                case 3:
                    ranges[i] = -43;
                    break;
                case 4:
                    ranges[i] = -47;
                    break;
                case 5:
                    ranges[i] = -51;
                    break;
                case 6:
                    ranges[i] = -55;
                    break;
                case 7:
                    ranges[i] = -59;
                    break;
                case 8:
                    ranges[i] = -63;
                    break;
                case 9:
                    ranges[i] = -67;
                    break;
                // Index 10 repeats index 9's value of -67, so the last two entries match.
                case 10:
                    ranges[i] = -67;
                    break;
            }
        }
        return ranges;
    }
}
