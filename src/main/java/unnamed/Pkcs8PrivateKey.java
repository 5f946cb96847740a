/*
 * Presents parsed private key parameters and their algorithm identifier as a Java PrivateKey in
 * PKCS#8 form. Both fields are transient, so serialization writes only the bytes from getEncoded.
 * readObject rebuilds both fields by parsing those bytes and converting the result.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

public final class Pkcs8PrivateKey implements PrivateKey, Key {
   private static final long serialVersionUID = 1L;
   public transient KeyParameters keyParams;
   public transient AlgorithmIdentifier algorithmId;

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      KeyInfoParser keyInfo = KeyInfoParser.parse((byte[])in.readObject());
      this.algorithmId = keyInfo.algorithmId;
      // The algorithm identifier comes straight from the parsed key info, while the parameters
      // come from converting it.
      this.keyParams = (KeyParameters)KeyConverter.convert(keyInfo);
   }

   private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
      out.writeObject(this.getEncoded());
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         if (other instanceof Pkcs8PrivateKey) {
            Pkcs8PrivateKey otherKey = (Pkcs8PrivateKey)other;
            // Equality compares copies of the raw key data only; the algorithm identifier is not
            // compared.
            if (KeyUtils.areEqual(KeyUtils.copy(this.keyParams.keyData), KeyUtils.copy(otherKey.keyParams.keyData))) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final String getAlgorithm() {
      return AlgorithmNames.getName(((AlgorithmParameters)this.keyParams.parameters).identifier);
   }

   @Override
   public final byte[] getEncoded() {
      try {
         return KeyEncoder.encode(this.keyParams, this.algorithmId).getEncoded();
      } catch (IOException e) {
         // An encoding failure is reported as a null result rather than an exception.
         return null;
      }
   }

   @Override
   public final String getFormat() {
      return "PKCS#8";
   }

   @Override
   public final int hashCode() {
      // Depends only on the algorithm name, so all keys of one algorithm share a hash code.
      return this.getAlgorithm().hashCode();
   }
}
