/*
 * Retail offer card data built from a string-keyed map by fromJson. compareTo orders offers by
 * their index field, treating a missing index as 0. getId derives the id from the type code and
 * uid, and showRetailer hides retailer names marked with a leading zero-width space.
 */
package au.com.bravarel.perthairport.universal.cards;

import java.util.Map;

public class RetailOfferCardInfo extends CardInfoBase implements Comparable<RetailOfferCardInfo> {

    public String uid;
    public String title;
    public String retailer;
    public String description;
    public String terms;
    public String buttonCopy;
    public String headerCopy;
    public Number validFrom;
    public Number validTo;
    public String linkType;
    public String link;
    public String image;
    public Number lastUpdated;
    public Number index;

    public Boolean targeted;
    public String targetFlightType;
    public String targetLocation;
    public Boolean targetGeofenceTrigger;

    public Number useInAdvance;
    public Number notifyBeforeExpiry;


    @Override
    public int compareTo( RetailOfferCardInfo retailOffer ) {
        // For example, a null index against an index of 2 compares as 0 against 2 and returns -1.
        // Two offers with equal indexes return 0.
        int myIndex = index == null ? 0 : index.intValue();
        int otherIndex = retailOffer.index == null ? 0 : retailOffer.index.intValue();
        return myIndex < otherIndex ? -1 : ( myIndex > otherIndex ) ? 1 : 0;
    }

    @Override
    public int getType() {
        return Cards.kRetailOffer;
    }

    @Override
    public int getId() {
        // The int type code is joined to the uid as text before hashing, so offers with the same
        // uid share an id.
        return ( getType() + uid ).hashCode();
    }

    public boolean showRetailer() {
        // The marker is the U+200B zero-width space character at the start of retailer.
        return !retailer.startsWith( "\u200B" );
    }

    @SuppressWarnings( "unchecked" )
    public static RetailOfferCardInfo fromJson( Map<String, Object> retailOfferMap ) {

        if ( retailOfferMap == null )
            return null;

        RetailOfferCardInfo info = new RetailOfferCardInfo();
        info.title = (String) retailOfferMap.get( "title" );
        info.retailer = (String) retailOfferMap.get( "retailer" );
        info.description = (String) retailOfferMap.get( "description" );
        info.terms = (String) retailOfferMap.get( "terms" );
        info.buttonCopy = (String) retailOfferMap.get( "buttonCopy" );
        info.headerCopy = (String) retailOfferMap.get( "headerCopy" );
        info.validFrom = (Number) retailOfferMap.get( "validFrom" );
        info.validTo = (Number) retailOfferMap.get( "validTo" );
        info.linkType = (String) retailOfferMap.get( "linkType" );
        info.link = (String) retailOfferMap.get( "link" );
        info.image = (String) retailOfferMap.get( "image" );
        info.lastUpdated = (Number) retailOfferMap.get( "lastUpdated" );
        info.index = (Number) retailOfferMap.get( "index" );

        Map<String, Object> targeted = (Map<String, Object>) retailOfferMap.get( "targeted" );
        // Any targeted map, even an empty one, marks the offer as targeted.
        info.targeted = targeted != null;
        info.targetFlightType = info.targeted ? (String) targeted.get( "targetFlightType" ) : null;
        info.targetLocation = info.targeted ? (String) targeted.get( "targetLocation" ) : null;

        // The timeSensitive map is optional, and without it both timing fields stay null.
        Map<String, Object> timeSensitive = (Map<String, Object>) retailOfferMap.get( "timeSensitive" );
        info.useInAdvance = timeSensitive == null ? null : (Number) timeSensitive.get( "useInAdvance" );
        info.notifyBeforeExpiry = timeSensitive == null ? null : (Number) timeSensitive.get( "notifyBeforeExpiry" );

        info.targetGeofenceTrigger = null;
        if ( info.targeted ) {
            Object target = targeted.get( "targetGeofenceTrigger" );
            // Absent means false, a Boolean is used as is, and any other value is cast to Number
            // and is true only when it equals 1. Offers that are not targeted keep null.
            info.targetGeofenceTrigger = ( target == null )
                    ? false
                    : ( target instanceof Boolean )
                    ? (Boolean) target
                    : ( ((Number) target ).intValue() == 1 );
        }

        return info;
    }
}
