/*
 * Holds one answer choice as serializable data: its text, image references, localized variants, an
 * image size list and a force-include flag. Equality and hashing are written by hand over all
 * seven constructor properties, so choices with the same values match in sets and maps.
 */
package app.question.model

import kotlinx.serialization.Serializable

@Serializable
class Choice(
   var text: String? = null,
   private val image: String? = null,
   val imageUrl: String? = null,
   private val localizedImageUrl: LocalizedStrings? = null,
   val imageSize: List<Int>? = null,
   val forceInclude: Boolean = false,
   private val localizedText: LocalizedStrings? = null
) {
   /**
    * Compares all seven properties in turn. localizedImageUrl and localizedText use
    * LocalizedStrings equality, which that class does not override, so two separately decoded
    * copies with the same strings are unequal.
    */
   override fun equals(other: Any?): Boolean {
      when {
         this === other -> return true
         other !is Choice -> return false
      }
      return when {
         text != other.text -> false
         image != other.image -> false
         imageUrl != other.imageUrl -> false
         localizedImageUrl != other.localizedImageUrl -> false
         imageSize != other.imageSize -> false
         forceInclude != other.forceInclude -> false
         localizedText != other.localizedText -> false
         else -> true
      }
   }

   /**
    * Folds the same seven properties as equals in declaration order with factor 31, counting each
    * null as 0, so equal choices hash alike. Because text is a var, changing it moves the hash of
    * a choice already stored in a hashed set.
    */
   override fun hashCode(): Int {
      var result = text?.hashCode() ?: 0
      result = 31 * result + (image?.hashCode() ?: 0)
      result = 31 * result + (imageUrl?.hashCode() ?: 0)
      result = 31 * result + (localizedImageUrl?.hashCode() ?: 0)
      result = 31 * result + (imageSize?.hashCode() ?: 0)
      result = 31 * result + forceInclude.hashCode()
      result = 31 * result + (localizedText?.hashCode() ?: 0)
      return result
   }

   /**
    * Prints every property, private ones included, under the label KmmChoice.
    */
   override fun toString(): String =
      "KmmChoice(" +
            "text=$text, " +
            "image=$image, " +
            "imageUrl=$imageUrl, " +
            "localizedImageUrl=$localizedImageUrl, " +
            "imageSize=$imageSize, " +
            "forceInclude=$forceInclude, " +
            "localizedText=$localizedText" +
         ")"

}
