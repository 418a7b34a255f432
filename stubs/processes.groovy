// The process definitions that the web host stand-in deploys: name, version, the contract inputs
// each expects, and the code that computes its string indexes 1 (status) and 2 (message).
[
    [name: 'LoanRequest', version: '1.0', inputs: ['amount'], run: { Map inputs ->
        inputs.amount as BigDecimal <= 1000 ? ['201', "Loan of ${inputs.amount} approved"] : ['422', "Loan of ${inputs.amount} is over the limit of 1000"]
    }],
    [name: 'Wait', version: '1.0', inputs: ['seconds'], run: { Map inputs ->
        sleep((inputs.seconds as long) * 1000)
        ['200', "Waited ${inputs.seconds} seconds"]
    }],
]
