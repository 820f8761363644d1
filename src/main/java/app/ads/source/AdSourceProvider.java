package app.ads.source;

/**
 * What an ad unit reports back to. AdUnitChain hands its RotationHolder to each AdMob loader.
 */
public interface AdSourceProvider {
}
