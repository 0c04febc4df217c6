package com.gaearsa;

/**
 * Ticket handed to DalleRio.ITicketRequestListener.onComplete.
 */
public class DalleRioTicket {
}
