/*
 * Holds one report row per user, keyed by uid, with a full name and a picture URL. It adds five
 * numbered groups, z1 to z5, each with three float values (OS, CS, CCS) and one int TO, plus a
 * single int tO. The class is purely getters and setters and computes nothing. The constructor
 * sets strings to empty and every number to zero.
 */
package ae.brirafen.foodtaxi.model;

public class GroupReport {

    private String uid;
    private String fullName;
    private String pictureUrl;
    /**
     * The OS, CS and CCS float triple for group 1. The same triple repeats for groups 2 through 5.
     */
    private float z1OS;
    private float z1CS;
    private float z1CCS;
    private float z2OS;
    private float z2CS;
    private float z2CCS;
    private float z3OS;
    private float z3CS;
    private float z3CCS;
    private float z4OS;
    private float z4CS;
    private float z4CCS;
    private float z5OS;
    private float z5CS;
    private float z5CCS;

    /**
     * One integer TO value per group, z1 to z5.
     */
    private int z1TO;
    private int z2TO;
    private int z3TO;
    private int z4TO;
    private int z5TO;

    /**
     * Differs from the per-group TO fields only by lacking the z prefix. Its accessors are spelled
     * gettO and settO, with a lowercase t. The class keeps no link between this value and z1TO to
     * z5TO; callers set each one.
     */
    private int tO;

    /**
     * Strings start empty rather than null, so a fresh row can be shown without null checks. The
     * numeric zeroes repeat Java's own defaults explicitly.
     */
    public GroupReport() {
        this.uid = "";
        this.fullName = "";
        this.pictureUrl = "";
        this.z1OS = 0;
        this.z1CS = 0;
        this.z1CCS = 0;
        this.z2OS = 0;
        this.z2CS = 0;
        this.z2CCS = 0;
        this.z3OS = 0;
        this.z3CS = 0;
        this.z3CCS = 0;
        this.z4OS = 0;
        this.z4CS = 0;
        this.z4CCS = 0;
        this.z5OS = 0;
        this.z5CS = 0;
        this.z5CCS = 0;

        this.z1TO = 0;
        this.z2TO = 0;
        this.z3TO = 0;
        this.z4TO = 0;
        this.z5TO = 0;

        this.tO = 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * Each group accessor reads or writes a single field only; none of them touches another group
     * or tO.
     */
    public float getZ1OS() {
        return z1OS;
    }

    public void setZ1OS(float z1OS) {
        this.z1OS = z1OS;
    }

    public float getZ1CS() {
        return z1CS;
    }

    public void setZ1CS(float z1CS) {
        this.z1CS = z1CS;
    }

    public float getZ1CCS() {
        return z1CCS;
    }

    public void setZ1CCS(float z1CCS) {
        this.z1CCS = z1CCS;
    }

    public float getZ2OS() {
        return z2OS;
    }

    public void setZ2OS(float z2OS) {
        this.z2OS = z2OS;
    }

    public float getZ2CS() {
        return z2CS;
    }

    public void setZ2CS(float z2CS) {
        this.z2CS = z2CS;
    }

    public float getZ2CCS() {
        return z2CCS;
    }

    public void setZ2CCS(float z2CCS) {
        this.z2CCS = z2CCS;
    }

    public float getZ3OS() {
        return z3OS;
    }

    public void setZ3OS(float z3OS) {
        this.z3OS = z3OS;
    }

    public float getZ3CS() {
        return z3CS;
    }

    public void setZ3CS(float z3CS) {
        this.z3CS = z3CS;
    }

    public float getZ3CCS() {
        return z3CCS;
    }

    public void setZ3CCS(float z3CCS) {
        this.z3CCS = z3CCS;
    }

    public float getZ4OS() {
        return z4OS;
    }

    public void setZ4OS(float z4OS) {
        this.z4OS = z4OS;
    }

    public float getZ4CS() {
        return z4CS;
    }

    public void setZ4CS(float z4CS) {
        this.z4CS = z4CS;
    }

    public float getZ4CCS() {
        return z4CCS;
    }

    public void setZ4CCS(float z4CCS) {
        this.z4CCS = z4CCS;
    }

    public float getZ5OS() {
        return z5OS;
    }

    public void setZ5OS(float z5OS) {
        this.z5OS = z5OS;
    }

    public float getZ5CS() {
        return z5CS;
    }

    public void setZ5CS(float z5CS) {
        this.z5CS = z5CS;
    }

    public float getZ5CCS() {
        return z5CCS;
    }

    public void setZ5CCS(float z5CCS) {
        this.z5CCS = z5CCS;
    }

    public int getZ1TO() {
        return z1TO;
    }

    public void setZ1TO(int z1TO) {
        this.z1TO = z1TO;
    }

    public int getZ2TO() {
        return z2TO;
    }

    public void setZ2TO(int z2TO) {
        this.z2TO = z2TO;
    }

    public int getZ3TO() {
        return z3TO;
    }

    public void setZ3TO(int z3TO) {
        this.z3TO = z3TO;
    }

    public int getZ4TO() {
        return z4TO;
    }

    public void setZ4TO(int z4TO) {
        this.z4TO = z4TO;
    }

    public int getZ5TO() {
        return z5TO;
    }

    public void setZ5TO(int z5TO) {
        this.z5TO = z5TO;
    }

    public int gettO() {
        return tO;
    }

    public void settO(int tO) {
        this.tO = tO;
    }
}
