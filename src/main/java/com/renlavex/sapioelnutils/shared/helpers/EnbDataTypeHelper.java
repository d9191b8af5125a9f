/*
 * Produces field names and display names that do not clash with those already on a data type. The
 * overloads taking a data type name load the type's field definitions and pass the existing names
 * to the overloads taking an Iterable. Those overloads compare names ignoring case, and display
 * names also ignoring whitespace. They append an increasing number until a free name is found,
 * below 999, or throw.
 */
package com.renlavex.sapioelnutils.shared.helpers;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.singleton.IgnoreAccessRestriction;
import com.renlavex.sapioelnutils.manager.ElnManagerBase;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EnbDataTypeHelper extends ElnManagerBase {

    @IgnoreAccessRestriction
    private EnbDataTypeHelper(ExemplarContext exemplarContext) throws RemoteException, ServerException {
        super(exemplarContext);
    }

    public String getUniqueFieldDisplayName(String dataTypeName, String displayName, Integer startingNumber)
            throws RemoteException, ServerException {
        DataFieldDefinitions existingDfds = getManager(DataFieldDefinitionManager.class).getDataFieldDefinitions(dataTypeName);
        // A type with no definitions is an error here rather than a type with no fields.
        if (existingDfds == null) {
            throw new IllegalStateException("Failed to find defs for " + dataTypeName);
        }
        List<String> existingFields = new ArrayList<>(existingDfds.getNumFields());
        for (DataFieldDefinition existingField : existingDfds.getDataFieldDefinitionList()) {
            existingFields.add(existingField.displayName);
        }
        return getUniqueFieldDisplayName(existingFields, displayName, startingNumber);
    }

    public String getUniqueFieldDisplayName(Iterable<String> existingDisplayNames, String displayName,
            Integer startingNumber) throws RemoteException, ServerException {
        // Both sides of the comparison are stripped of whitespace and upper-cased, so "Sample
        // Name" clashes with "samplename"; the returned name keeps the caller's spacing and case.
        final String formattedDisplayName = StringUtils.deleteWhitespace(displayName.toUpperCase());
        final Set<String> existingFields = new HashSet<>();
        for (String existingDisplayName: existingDisplayNames) {
            existingFields.add(StringUtils.upperCase(StringUtils.deleteWhitespace(existingDisplayName)));
        }
        // A null start tries the bare name first, then 1 upward; a given start tries only numbers
        // from it up, and a start of 999 or more throws at once. Example: "Weight" with existing
        // "weight" and "WEIGHT1" tries WEIGHT, WEIGHT1, WEIGHT2 and returns "Weight2".
        for (Integer currentNumber = startingNumber; currentNumber == null || currentNumber < 999;
                currentNumber = (currentNumber == null ? 1 : currentNumber + 1)) {
            String currentDisplayName = formattedDisplayName;
            if (currentNumber != null) {
                currentDisplayName += currentNumber;
            }
            if (existingFields.contains(currentDisplayName)) {
                continue;
            }
            // The trim happens after the suffix is added, so "Weight " becomes "Weight 2" with the
            // inner space kept.
            return (currentNumber == null ? displayName : displayName + currentNumber).trim();
        }
        throw new IllegalStateException("Failed to find unique display name for " + displayName);
    }

    public String getUniqueFieldName(String dataTypeName, String fieldName) throws RemoteException, ServerException {
        // Removing whitespace here is repeated by the delegate, so either entry point yields the
        // same result.
        final String formattedFieldName = StringUtils.deleteWhitespace(fieldName);
        DataFieldDefinitions existingDfds = getManager(DataFieldDefinitionManager.class).getDataFieldDefinitions(dataTypeName);
        if (existingDfds == null) {
            throw new IllegalStateException("Failed to find defs for " + dataTypeName);
        }
        return getUniqueFieldName(
                existingDfds.getDataFieldNameList(),
                formattedFieldName);
    }

    public String getUniqueFieldName(Iterable<String> existingFieldNames, String fieldName) throws RemoteException, ServerException {
        fieldName = StringUtils.deleteWhitespace(fieldName);
        final Set<String> existingFields = new HashSet<>();
        for (String existingField : existingFieldNames) {
            // The existing names are upper-cased for comparison, but the returned name keeps its
            // case.
            existingFields.add(existingField.toUpperCase());
        }
        // Field names are kept to at most 30 characters
        if (fieldName.length() > 30) {
            fieldName = fieldName.substring(0, 30);
        }
        // A name that is empty after whitespace removal makes charAt throw
        // StringIndexOutOfBoundsException. A leading digit gets an underscore, as "2ndPass"
        // becomes "_2ndPass"; a 30-character name drops its last character first so the result
        // stays at 30.
        if (Character.isDigit(fieldName.charAt(0))) {
            if (fieldName.length() == 30) {
                fieldName = "_" + fieldName.substring(0, 29);
            } else {
                fieldName = "_" + fieldName;
            }
        }
        if (!existingFields.contains(fieldName.toUpperCase())) {
            return fieldName;
        }

        // Leave room for a numeric suffix
        if (fieldName.length() > 27) {
            fieldName = fieldName.substring(0, 27);
        }

        for (int i = 1; i < 999; i++) {
            final String newFieldName = fieldName + i;
            if (!existingFields.contains(newFieldName.toUpperCase())) {
                return newFieldName;
            }
        }
        throw new IllegalArgumentException("Could not determine a unique field name for " + fieldName);
    }
}
