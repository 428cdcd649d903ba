/*
 * Records a lease's owner peer, the clock reading at which it expires, and whether it was
 * released.
 */
package app.discovery;

public final class LeaseHolder {
    public final PeerRecord owner;
    public long expiry;
    public boolean released;

    public LeaseHolder(PeerRecord owner, long expiry) {
        this.owner = owner;
        this.expiry = expiry;
    }
}
