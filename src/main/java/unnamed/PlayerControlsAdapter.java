/*
 * Wrapper exposing four playback commands on a ProtoMessage. Each method calls ensureWritable
 * first, then forwards the same-named call to the wrapped instance cast to ProtoMessageValue, so
 * no command reaches the instance without that check.
 */
package unnamed;

public final class PlayerControlsAdapter extends WrapperBase {
   public final void stopPlayback() {
      this.ensureWritable();
      ((ProtoMessageValue) this.instance).stopPlayback();
   }

   public final void resumePlayback() {
      this.ensureWritable();
      ((ProtoMessageValue) this.instance).resumePlayback();
   }

   public final void seekToStart() {
      this.ensureWritable();
      ((ProtoMessageValue) this.instance).seekToStart();
   }

   public final void releasePlayer() {
      this.ensureWritable();
      ((ProtoMessageValue) this.instance).releasePlayer();
   }

   public PlayerControlsAdapter(ProtoMessage message) {
      super(message);
   }
}
