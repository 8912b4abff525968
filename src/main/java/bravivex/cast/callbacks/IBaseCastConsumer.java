package bravivex.cast.callbacks;

/**
 * Base of the cast consumers (see IVideoCastConsumer). Nothing registers a consumer yet, so it
 * declares no connection callbacks of its own.
 */
public interface IBaseCastConsumer {
}
