package unnamed;

/**
 * The one interface of the bitslice step classes. Each of them overrides one of these methods under
 * its own name (BitsliceRound transform, BitsliceRound2 apply, KeccakPermutation permute), so each
 * has an empty default. Nothing in the app calls them.
 */
interface BlockTransform {
    default void transform(byte[] input, byte[] output) {
    }

    default void apply(byte[] input, byte[] output) {
    }

    default void permute(byte[] input, byte[] output) {
    }
}
