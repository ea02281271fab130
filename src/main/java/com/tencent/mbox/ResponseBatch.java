package com.tencent.mbox;

import java.util.Hashtable;

/**
 * a package of responses.
 */
final class ResponseBatch
{
	public Hashtable[] messages = null;

	/*
	 * Constructor.
	 *
	 * @param messages messages batch
	 */
	public ResponseBatch(Hashtable[] messages)
	{
		this.messages = messages;
	}
}
