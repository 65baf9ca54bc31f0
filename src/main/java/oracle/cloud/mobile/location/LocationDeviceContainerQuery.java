/*
 * Adds a label filter and enum-based ordering to the generic object query for device containers.
 * The label is kept as the "label" query property through the inherited property accessors.
 * Ordering is held as a string in the inherited orderBy field: setOrderByAttributeType turns the
 * enum into that string with setOrderByAttributeString, then rebuilds the order-by value with
 * createOrderByString. getOrderByAttributeType maps the string returned by getOrderByAttribute
 * back to the enum. The class is abstract, so it is only used through subclasses.
 */
package oracle.cloud.mobile.location;

/**
 * A query to retrieve a list of Device Containers
 */
public abstract class LocationDeviceContainerQuery extends LocationObjectQuery {

    /**
     * Key under which the label filter is stored in the query properties; getLabel and setLabel
     * both use it.
     */
    private final String LocationDeviceContainerQueryLabelParmName = "label";

    /**
     * A enum type that identifies the attribute to order the query by.
     */
    public enum LocationDeviceContainerQueryOrderByAttributeType {
        /**
         * Every constant except None has a matching attribute string in both
         * setOrderByAttributeString and getOrderByAttributeType. A new constant needs a branch in
         * both methods, or it is written as an empty string and read back as None.
         */
        LocationDeviceContainerQueryOrderByAttributeTypeNone, LocationDeviceContainerQueryOrderByAttributeTypeName, LocationDeviceContainerQueryOrderByAttributeTypeLabel, LocationDeviceContainerQueryOrderByAttributeTypeCreatedOn, LocationDeviceContainerQueryOrderByAttributeTypeModifiedOn
    }

    /**
     * The label to query on.
     * @return The label or null if not specified
     */
    public String getLabel() {
        return getStringProperty(LocationDeviceContainerQueryLabelParmName);
    }

    /**
     * Set the label to query on.
     * @param label The label to query on
     */
    public void setLabel(String label) {
        setProperty(LocationDeviceContainerQueryLabelParmName, label);
    }

    /**
     * The attribute to order the query by.
     */
    public LocationDeviceContainerQuery.LocationDeviceContainerQueryOrderByAttributeType getOrderByAttributeType() {
        // Null and empty attribute strings short-circuit to None before any string comparison is
        // made.
        String orderByAttribute = getOrderByAttribute();
        if (orderByAttribute == null || orderByAttribute.isEmpty()) {
            return LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeNone;
        }
        // These literals must match the ones written by setOrderByAttributeString. For example,
        // "createdOn" maps to CreatedOn, but "CreatedOn" matches no branch because equals is case
        // sensitive, so it yields None.
        if (orderByAttribute.equals("name")) {
            return LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeName;
        } else if (orderByAttribute.equals("label")) {
            return LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeLabel;
        } else if (orderByAttribute.equals("createdOn")) {
            return LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeCreatedOn;
        } else if (orderByAttribute.equals("modifiedOn")) {
            return LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeModifiedOn;
        } else {
            // An unrecognised attribute string also becomes None, so None does not tell "no
            // ordering" apart from an unknown attribute.
            return LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeNone;
        }
    }

    /**
     * Set The attribute to order the query by.
     */
    public void setOrderByAttributeType(LocationDeviceContainerQuery.LocationDeviceContainerQueryOrderByAttributeType orderByAttribute) {
        // Order matters: orderBy is assigned first, and the check below tests that new value.
        setOrderByAttributeString(orderByAttribute);
        // Only a non-empty attribute rebuilds the order-by value. For None or a null argument,
        // orderBy becomes "" and setOrderBy is not called here.
        if (orderBy != null && !orderBy.isEmpty()) {
            setOrderBy(createOrderByString());
        }
    }

    private void setOrderByAttributeString(LocationDeviceContainerQuery.LocationDeviceContainerQueryOrderByAttributeType attribute) {

        // Enum constants are compared by identity. A null argument matches no branch and reaches
        // the final else.
        if (attribute == LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeNone) {
            orderBy = "";
        } else if (attribute == LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeName) {
            orderBy = "name";
        } else if (attribute == LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeLabel) {
            orderBy = "label";
        } else if (attribute == LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeCreatedOn) {
            orderBy = "createdOn";
        } else if (attribute == LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeModifiedOn) {
            orderBy = "modifiedOn";
        } else {
            // Reached only for a null argument, which is written as an empty string just like
            // None.
            orderBy = "";
        }
    }

}
