package au.com.bravarel.perthairport.universal.cards;

/**
 * Fieldless card that only reports the kError type code.
 */
public class ErrorCardInfo extends CardInfoBase {

    @Override
    public int getType() {
        return Cards.kError;
    }
}
