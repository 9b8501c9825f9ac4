package app.view;

/**
 * Pairs a distance with an index, used to track the best match while scanning; a lower distance is
 * the better match.
 */
public class Candidate
{
    /*
       ============================================================================================================
       Initialization
       ============================================================================================================
       */
    public Candidate()
    {
        // Starts at the largest float so any real candidate compares as closer; index -1 marks
        // that nothing has been chosen yet.
        this.distance = Float.MAX_VALUE;
        this.index = -1;
    }
/*
    ============================================================================================================
    Constructors
    ============================================================================================================
    */
    /**
     * Initializes a new instance of the Candidate class.
     */
    public Candidate( float distance, int index )
    {
        this.distance = distance;
        this.index = index;
    }

/*
    ============================================================================================================
    Properties
    ============================================================================================================
    */
    /**
     * Distance (or difference) of the candidate.
     */
    private float distance;

    /**
     * Gets the distance (dissimilarity) of the candidate.
     */
    public float getDistance()
    {
        return distance;
    }

/*
    ============================================================================================================
    Private Fields
    ============================================================================================================
    */
    /**
     * Index of the candidate.
     */
    private int index;
    public int getIndex() { return index; }

/*
    ============================================================================================================
    Methods
    ============================================================================================================
    */
    /**
     * Copies the data of other to the current instance of Candidate.
     */
    public void copyFrom( Candidate other )
    {
        // Copies field values, so later changes to other do not affect this instance; a null other
        // throws.
        this.distance = other.distance;
        this.index = other.index;
    }
}
