/*
 * Declares an ELN template tag whose key is the phrase "Hide Default ELN Feature(s)" and whose
 * value is free text naming the default features to hide. The key and value are static constants,
 * and a static block attaches the value to the key once both exist. getNotebookExperimentEntryKey
 * exposes that key, getPluginNames ties the tag to DefaultELNGenericPlugin, and the documentation
 * comes from a bundled HTML resource with a fallback string.
 */
package com.renlavex.sapioelnutils.tags.elntemplate;

import com.renlavex.sapio.commons.exemplar.tag.AbstractTag;
import com.renlavex.sapio.commons.exemplar.tag.NotebookExperimentEntryKeyImpl;
import com.renlavex.sapio.commons.exemplar.tag.TagValueImpl;
import com.renlavex.sapio.commons.exemplar.tag.interfaces.NotebookExperimentEntryKey;
import com.renlavex.sapio.commons.exemplar.tag.interfaces.TagValue;
import com.renlavex.sapio.commons.io.ResourceLoader;
import com.renlavex.sapio.commons.io.file.FileUtil;
import com.renlavex.sapioelnutils.plugin.DefaultELNGenericPlugin;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Support for hiding a list of default ELN features from the user. The ELN
 * Template must have this tag in order for this feature to trigger.
 */
public class HideDefaultELNFeatureTag extends AbstractTag {

    @Override
    public String getTagName() {
	return "Hide Default ELN Feature";
    }

    @Override
    public String getWorkflowBuilderHelpText() {
	return "In a comma-separated value list, specify a list of features which will not show up for the template.";
    }

    @Override
    public String getCategory() {
	return "ELN Template";
    }

    @Override
    public List<String> getPluginNames() {
	return Arrays.asList(DefaultELNGenericPlugin.class.getCanonicalName());
    }

    @Override
    public String getTagDocumentation() {
	try {
	    // Any failure in locating or reading the resource is caught and turned into the fallback
	    // text below.
	    return FileUtil.extractTextFromInputStream(ResourceLoader.getResourceStream(getClass(),
		    "com/renlavex/sapioelnutils/tags/elntemplate/doc/HideDefaultELNFeatureTag.html"));
	} catch (Exception e) {
	    return "<b>NOT IMPLEMENTED</b>";
	}
    }

    @Override
    public List<NotebookExperimentEntryKey> getNotebookExperimentEntryKey() {
	return Arrays.asList(HIDE_DEFAULT_ELN_FEATURE);
    }

    /**
     * The key pattern ignores case, allows any whitespace around and between the words, and makes
     * the trailing S optional, so "  hide default eln features " is accepted.
     */
    public static final NotebookExperimentEntryKeyImpl HIDE_DEFAULT_ELN_FEATURE = new NotebookExperimentEntryKeyImpl(
	    Pattern.compile("(?i)\\s*HIDE\\s+DEFAULT\\s+ELN\\s+FEATURE(S)?\\s*", Pattern.DOTALL),
	    new String[] { "HIDE DEFAULT ELN FEATURE", "HIDE DEFAULT ELN FEATURES", "Hide Default ELN Feature",
		    "Hide Default ELN Features" });

    /**
     * ".*" with DOTALL accepts any text, including line breaks and the empty string, so splitting
     * the comma-separated list is left to whatever reads the value.
     */
    public static final TagValue COMMA_SEPARATED_BLACK_LIST = new TagValueImpl(
	    Pattern.compile(".*", Pattern.DOTALL),
	    new String[] { "Sample Importer, DataRecord Importer, View Notebook E-Signature, View Entry E-Signature" });

    static {
	// This block must follow both field declarations, because static initializers run in textual
	// order and the value field would otherwise still be null here.
	HIDE_DEFAULT_ELN_FEATURE.addTagValues(Arrays.asList(COMMA_SEPARATED_BLACK_LIST));
    }

}
