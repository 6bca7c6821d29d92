package uk.org.welnonor.installer;

import java.io.File;

import uk.org.welnonor.exception.AppException;
import uk.org.welnonor.util.PropertySet;

//----------------------------------------------------------------------


// INTERFACE: CONFIGURATION READER


/**
 * Reads an existing configuration file in a format of the caller's own.  A program that uses the
 * installation as a library hands an implementation to {@link Installation#Installation(String,
 * ConfigurationReader)}.
 */

public interface ConfigurationReader
{

////////////////////////////////////////////////////////////////////////
//  Methods
////////////////////////////////////////////////////////////////////////

	PropertySet read(File   file,
					 String configName)
		throws AppException;

}

//----------------------------------------------------------------------
